/*
 * Keeps the app's downloaded catalogue in one SQLite file and turns its rows into bean lists for
 * the screens. The helper creates six tables the first time the file is opened. The count and
 * delete methods work on a whole table or on one category. The Check methods count on a database
 * handle the caller passes in, so they run on the caller's own connection. Each getter runs one
 * query, walks the cursor from start to end, builds one bean per row and closes the cursor before
 * returning. Queries for categories group rows by name and sort each group by its smallest rowid,
 * so a name keeps the place of its first insert.
 */
package com.talsato.shimmer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsato.shimmer.bean.AppDataBeans;
import com.talsato.shimmer.bean.BackgroundBean;
import com.talsato.shimmer.bean.Directories;
import com.talsato.shimmer.bean.OverlayBeans;
import com.talsato.shimmer.bean.ShimmerBean;
import com.talsato.shimmer.bean.StickerBeans;

import java.util.ArrayList;

/**
 * The local catalogue that DownloadService fills from the server: PIP themes (Directories),
 * background images of four categories (Backgrounds), sticker and overlay packs, Shimmer templates
 * and the promoted apps (AppMaster). Lists come back in the order the rows were written.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {

    /**
     * DownloadService opens the same file by this name.
     */
    public static final String DATABASE_NAME = "Shimmer.db";

    /**
     * Version 1 with no cursor factory; the file is created on the first getReadableDatabase or
     * getWritableDatabase call, which then runs onCreate.
     */
    public DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Runs only when the file does not exist yet. Columns are plain TEXT with no keys, so a row
     * written twice is stored twice; only AppMaster rejects a repeated AMID.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Directories (CategoryName TEXT, DirName TEXT, Smallpreview TEXT)");
        db.execSQL("CREATE TABLE Backgrounds (CategoryName TEXT, ImageName TEXT)");
        db.execSQL("CREATE TABLE Sticker (CategoryName TEXT, Images TEXT)");
        // The Overlay column holds the pack name, which the overlay queries group and filter on.
        db.execSQL("CREATE TABLE Overlay (Overlay TEXT, Favicon TEXT, Images TEXT)");
        // Shimmer has no category column; CheckShimmerRecord matches rows by DirName.
        db.execSQL("CREATE TABLE Shimmer (DirName TEXT, ZipName TEXT, Smallpreview TEXT)");
        // An app already listed is skipped when the settings are synced again.
        db.execSQL("CREATE TABLE AppMaster (AMID TEXT UNIQUE ON CONFLICT IGNORE, DAID TEXT, PackageName TEXT, AppName TEXT, IconPath TEXT, FullScreenPath TEXT)");
    }

    /**
     * Empty, and the version passed to super is fixed at 1, so this is never called; onCreate does
     * not run again on an existing file, so installed copies keep the tables they were created
     * with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * table is placed into the SQL as a name, not bound, so it must be one of the tables created
     * above; an unknown name throws SQLiteException.
     */
    public int getNoOfRecord(String table) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    /**
     * A null where clause removes every row; the table itself stays.
     */
    public void DeleteAllRecord(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /**
     * Only for tables with a CategoryName column (Directories, Backgrounds, Sticker). The category
     * is bound as an argument and compared exactly, case included.
     */
    public int getNoOfRecordByCategory(String table, String category) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, "CategoryName=?", new String[]{category});
    }

    /**
     * Removes only that category's rows, so other categories keep their rows.
     */
    public void DeleteAllRecordByCategory(String table, String category) {
        getWritableDatabase().delete(table, "CategoryName=?", new String[]{category});
    }

    /**
     * Rows of the sticker pack named name, counted on db (the caller's open transaction).
     */
    public int CheckStickersRecord(String name, SQLiteDatabase db) {
        // Counts on the given handle instead of opening another one; 0 means no row of that pack
        // has been written yet.
        return (int) DatabaseUtils.queryNumEntries(db, "Sticker", "CategoryName=?", new String[]{name});
    }

    /**
     * Matches on the Overlay column, the pack name, not on a CategoryName.
     */
    public int CheckOverlayRecord(String name, SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "Overlay", "Overlay=?", new String[]{name});
    }

    public int CheckShimmerRecord(String dirName, SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "Shimmer", "DirName=?", new String[]{dirName});
    }

    public ArrayList<AppDataBeans> getAppdata() {
        ArrayList<AppDataBeans> list = new ArrayList<>();
        // Columns are read by index 0 to 5, in the same order as the AppDataBeans constructor
        // arguments.
        Cursor c = getReadableDatabase().rawQuery("SELECT AMID, DAID, PackageName, AppName, IconPath, FullScreenPath FROM AppMaster", null);
        while (c.moveToNext()) {
            list.add(new AppDataBeans(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        }
        c.close();
        return list;
    }

    /**
     * One entry per theme category, with only its name set.
     */
    public ArrayList<Directories> getAllCategoryName() {
        ArrayList<Directories> list = new ArrayList<>();
        // One row per distinct name, ordered by each name's first rowid: rows inserted as A, B, A
        // give [A, B]. DirName and Smallpreview are left null.
        Cursor c = getReadableDatabase().rawQuery("SELECT CategoryName FROM Directories GROUP BY CategoryName ORDER BY MIN(rowid)", null);
        while (c.moveToNext()) {
            list.add(new Directories(c.getString(0), null, null));
        }
        c.close();
        return list;
    }

    public ArrayList<Directories> getAllDataByCategory(String category) {
        // Exact match on category; an unknown category gives an empty list.
        return directories(getReadableDatabase().rawQuery("SELECT CategoryName, DirName, Smallpreview FROM Directories WHERE CategoryName=?", new String[]{category}));
    }

    public ArrayList<Directories> getAllData() {
        return directories(getReadableDatabase().rawQuery("SELECT CategoryName, DirName, Smallpreview FROM Directories", null));
    }

    /**
     * Shared by the two queries above. It reads columns by position, so each query must select
     * CategoryName, DirName, Smallpreview in that order, and it closes the cursor it is given.
     */
    private ArrayList<Directories> directories(Cursor c) {
        ArrayList<Directories> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new Directories(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return list;
    }

    public ArrayList<ShimmerBean> getAllShimmerData() {
        ArrayList<ShimmerBean> list = new ArrayList<>();
        // A template written twice appears twice.
        Cursor c = getReadableDatabase().rawQuery("SELECT DirName, ZipName, Smallpreview FROM Shimmer", null);
        while (c.moveToNext()) {
            list.add(new ShimmerBean(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return list;
    }

    public ArrayList<BackgroundBean> getAllBackgrounds(String category) {
        ArrayList<BackgroundBean> list = new ArrayList<>();
        // An empty list if nothing has been written for category.
        Cursor c = getReadableDatabase().rawQuery("SELECT CategoryName, ImageName FROM Backgrounds WHERE CategoryName=?", new String[]{category});
        while (c.moveToNext()) {
            list.add(new BackgroundBean(c.getString(0), c.getString(1)));
        }
        c.close();
        return list;
    }

    /**
     * The names of the sticker packs.
     */
    public ArrayList<String> getStickerCategories() {
        ArrayList<String> list = new ArrayList<>();
        // Same grouping as getAllCategoryName: one name per pack, in first-insert order.
        Cursor c = getReadableDatabase().rawQuery("SELECT CategoryName FROM Sticker GROUP BY CategoryName ORDER BY MIN(rowid)", null);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    /**
     * Every file of the sticker pack named category, one entry each.
     */
    public ArrayList<StickerBeans> getStickerByCategory(String category) {
        ArrayList<StickerBeans> list = new ArrayList<>();
        // One entry per row, so a pack's file list repeats if its rows were written twice.
        Cursor c = getReadableDatabase().rawQuery("SELECT CategoryName, Images FROM Sticker WHERE CategoryName=?", new String[]{category});
        while (c.moveToNext()) {
            list.add(new StickerBeans(c.getString(0), c.getString(1)));
        }
        c.close();
        return list;
    }

    /**
     * One entry per overlay pack, with its name and favicon.
     */
    public ArrayList<OverlayBeans> getOverlayCategories() {
        ArrayList<OverlayBeans> list = new ArrayList<>();
        // SQLite fills a bare column next to a lone MIN() from the row that holds the minimum, so
        // Favicon comes from each pack's first row; ORDER BY 3 sorts by that rowid. Images is left
        // null.
        Cursor c = getReadableDatabase().rawQuery("SELECT Overlay, Favicon, MIN(rowid) FROM Overlay GROUP BY Overlay ORDER BY 3", null);
        while (c.moveToNext()) {
            list.add(new OverlayBeans(c.getString(0), c.getString(1), null));
        }
        c.close();
        return list;
    }

    public ArrayList<OverlayBeans> getOverlayByCategory(String category) {
        ArrayList<OverlayBeans> list = new ArrayList<>();
        // Name and favicon repeat on every entry; only Images differs from row to row.
        Cursor c = getReadableDatabase().rawQuery("SELECT Overlay, Favicon, Images FROM Overlay WHERE Overlay=?", new String[]{category});
        while (c.moveToNext()) {
            list.add(new OverlayBeans(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return list;
    }
}
