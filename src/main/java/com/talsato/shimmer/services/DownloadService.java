/*
 * Downloads a JSON catalogue of image assets and app settings over the network and copies it into
 * the local SQLite database, then stops the service. Creating the service requests the catalogue
 * with Volley; its response fills the shared JSONArray fields, and a chain of DecodeLatestData
 * tasks writes them one kind at a time (Directories, Backgrounds, Textures, Patterns, Gradiants,
 * Sticker, Overlay, Shimmer). Each task starts the next from onPostExecute, so only one task at a
 * time opens and closes the shared myDatabase field. After Shimmer, a second request fetches the
 * settings list, which DecodeAppSettingData inserts into AppMaster before the service calls
 * stopSelf.
 */
package com.talsato.shimmer.services;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.shimmer.Animationcomponent.DHKeyAgreement;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.Utils.ConnectionDetector;
import com.talsato.shimmer.adapter.DatabaseAdapter;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {

    public String CurveMastersuccess = "1";
    public static String name = "";
    public static String email = "";
    /**
     * One Volley queue, built in onCreate, carries both the catalogue request and the settings
     * request.
     */
    private RequestQueue mVolleyQueue ;
    /**
     * Holds whichever request was built last: first the catalogue request, later the settings
     * request.
     */
    JsonObjectRequest jsonObjRequest;
    /**
     * Both requests carry this tag, which lets the queue cancel them together with cancelAll.
     */
    private static final String TAG_REQUEST = "MY_TAG";
    AsyncTask<Void, Void, Void> mRegisterTask;
    AppPrefs objPref;
    ConnectionDetector cd;
    /**
     * Reassigned by each decoding task when it opens the database and closed in that task's
     * finally block. Tasks run strictly one after another, so each one's open and close never
     * overlap another's.
     */
    SQLiteDatabase myDatabase;
    /**
     * Used for record counts, deletes and existence checks before inserting; these go through the
     * adapter rather than through myDatabase.
     */
    DatabaseAdapter objDb;
    String AppDataSuccess;
    /**
     * Settings response kept by getAppSettingData's listener so that startDecodingAppSettingData
     * can read its "data" array.
     */
    JSONObject responseAppData ;
    JSONArray jsonAppData ;
    /**
     * These arrays are filled together from one catalogue response. Each is read only when the
     * chain reaches its stage, so they must all be set before the first task starts.
     */
    JSONArray jsonArrayDirectories;
    JSONArray jsonArrayBackgrounds;
    JSONArray jsonArrayTextures;
    JSONArray jsonArrayPatterns;
    JSONArray jsonArrayGradiants;
    JSONArray jsonArrayStickers;
    JSONArray jsonArrayOverlay;
    JSONArray jsonArrayShimmer;
    JSONArray jsonTrandingData;
    String TodayTrandingSuccess;

    /**
     * The download starts at creation. Android calls onCreate only once per running instance, so
     * starting the service again while it runs does not start a second chain.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service","Created");
        objPref = new AppPrefs(DownloadService.this);
        objDb = new DatabaseAdapter(DownloadService.this);
        mVolleyQueue = Volley.newRequestQueue(DownloadService.this);
        getData();
    }


    /**
     * Returning null means clients cannot bind; the service is only started, and it ends itself
     * through stopSelf.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Service","Bind");
        return null;
    }
    @Override
    public void onDestroy() {
        Log.e("Service","Destroyed");
        super.onDestroy();
        stopSelf();
    }

    /**
     * Builds the catalogue URL from two stored preferences plus a fixed query parameter, then
     * queues a GET. For example, a base of "base/" and a file name of "data.json" give
     * "base/data.json?oauth_tocken=…". The base must end with a separator, because nothing is
     * inserted between the two parts.
     */
    private void getData() {
        String url = objPref.getDownloadURL();
        url = url +objPref.getFileName();
        url = url + "?oauth_tocken=123456";
        // Parsing the URL and turning the builder back into a string adds no parameters. The
        // request uses that round-tripped form.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Log.e("URl ",url);
        jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Every key must be present. getJSONArray throws on a missing key or a
                    // non-array value, the catch only logs it, and then no decoding stage starts.
                    jsonArrayDirectories = response.getJSONArray("Directories");
                    jsonArrayShimmer = response.getJSONArray("Shimmer");
                    jsonArrayBackgrounds = response.getJSONArray("Backgrounds");
                    jsonArrayTextures = response.getJSONArray("Textures");
                    jsonArrayPatterns = response.getJSONArray("Patterns");
                    jsonArrayGradiants = response.getJSONArray("Gradiants");
                    jsonArrayStickers = response.getJSONArray("Sticker");
                    jsonArrayOverlay = response.getJSONArray("Overlay");
                    // Only the first stage is started here. Each later stage is started by the
                    // previous one's onPostExecute, in the order set there.
                    new DecodeLatestData(jsonArrayDirectories, "Directories").execute();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Every failure type lands in an empty branch. A failed catalogue request therefore
            // starts no decoding stage.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }
        );
        // Sets a 30000 ms initial timeout with Volley's default retry count. Each retry's timeout
        // grows by the default backoff multiplier.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjRequest.setTag(TAG_REQUEST);
        // The response and error listeners run on the main thread once the queue delivers a
        // result.
        mVolleyQueue.add(jsonObjRequest);
    }

    /**
     * Called only after the last catalogue stage. It fetches the settings list from a fixed URL
     * and passes it to startDecodingAppSettingData with the type "AppMaster".
     */
    private void getAppSettingData(){
        String url = CommonUtilities.SettingUrl;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Log.e("URl ",url);
        jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Stores the response in a field rather than passing it on, because
                    // startDecodingAppSettingData reads it from there.
                    responseAppData=response;
                    startDecodingAppSettingData("AppMaster");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // As with the catalogue request, errors are ignored. No settings are stored and
            // stopSelf is not reached from this path.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }
        );
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjRequest.setTag(TAG_REQUEST);
        mVolleyQueue.add(jsonObjRequest);
    }
    /**
     * One task per catalogue kind. The type string picks both the table it writes in
     * doInBackground and the stage it starts next in onPostExecute. The type is matched
     * case-insensitively.
     */
    public class DecodeLatestData extends AsyncTask<Object, Integer, String> {

        /**
         * Array for this task's stage. It is null if the matching field was never filled, and then
         * jsonArr.length() throws into the outer catch.
         */
        JSONArray jsonArr;
        JSONArray jsonArray;
        JSONArray jsonArrayDir;
        JSONArray jsonArraySticker;
        String type;

        /**
         * Takes the array to decode and the stage name, which must be one of the names tested in
         * doInBackground for any rows to be written.
         */
        public DecodeLatestData(JSONArray response, String Type) {
            this.jsonArr = response;
            this.type = Type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Opens the database for this task only, writes one kind of asset inside a transaction,
         * and always closes the database in finally. Any error leaves the stage without a commit,
         * but onPostExecute still runs, so the chain moves on to the next stage either way.
         */
        @Override
        protected String doInBackground(Object... params) {
            try {
                myDatabase = openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, MODE_PRIVATE, null);
                // A type that matches no branch writes nothing and still closes the database.
                if (type.equalsIgnoreCase("Directories")) {
                    // The table is rebuilt only when the stored count differs from the number of
                    // downloaded entries. For example, with 12 rows stored and 12 entries
                    // received, the stage writes nothing; with 13 entries, the old rows are
                    // deleted and all of them are inserted again.
                    if(objDb.getNoOfRecord("Directories")!=jsonArr.length()) {
                        objDb.DeleteAllRecord("Directories");
                        // The statement is compiled once and rebound for every row, so the same
                        // SQL is not parsed again inside the loop.
                        String InsertImageMasterQuery = "INSERT INTO Directories(CategoryName,DirName,Smallpreview) VALUES (?,?,?);";
                        SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        // Grouping all inserts in one transaction makes them commit together. It
                        // also lets an exception roll back every row inserted by this stage.
                        myDatabase.beginTransaction();
                        try {
                            // Writes one row per entry in each category's "Theme" array, copying
                            // the category name into every row. Two categories with 3 and 4 themes
                            // give 7 rows.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);
                                jsonArrayDir = jObj.getJSONArray("Theme");
                                for (int j = 0; j < jsonArrayDir.length(); j++) {
                                    JSONObject jObj1 = jsonArrayDir.getJSONObject(j);
                                    // Clears the previous row's values before binding the next
                                    // row.
                                    InsertImageMasterStatement.clearBindings();
                                    InsertImageMasterStatement.bindString(1, jObj.getString("Directories"));
                                    InsertImageMasterStatement.bindString(2, jObj1.getString("DirName"));
                                    InsertImageMasterStatement.bindString(3, jObj1.getString("Smallpreview"));
                                    InsertImageMasterStatement.execute();
                                }
                            }
                            // The last element is read only for the log line. With an empty array
                            // the index is -1 and getJSONObject throws, so the commit below is
                            // skipped and the catch rolls the stage back. The same rule applies in
                            // every stage below.
                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                            Log.e("Directories ", " :: " + jObj.getString("Directories"));
                            myDatabase.setTransactionSuccessful();
                            myDatabase.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            myDatabase.endTransaction();
                        }
                    }

                } else if (type.equalsIgnoreCase("Backgrounds")) {

                    // Backgrounds, Textures, Patterns and Gradiants share the Backgrounds table,
                    // told apart by CategoryName. Counting and deleting by category touches only
                    // this stage's rows.
                    if(objDb.getNoOfRecordByCategory("Backgrounds","Backgrounds")!=jsonArr.length()) {
                        objDb.DeleteAllRecordByCategory("Backgrounds","Backgrounds");
                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";
                        SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);
                                InsertImageMasterStatement.clearBindings();
                                // The category value is fixed per branch and must match the name
                                // used in the count and delete calls above. Otherwise the counts
                                // never agree and the rows are rebuilt on every run.
                                InsertImageMasterStatement.bindString(1, "Backgrounds");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Background"));
                                InsertImageMasterStatement.execute();
                            }
                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                            Log.e("Background ", " :: " + jObj.getString("Background"));
                            myDatabase.setTransactionSuccessful();
                            myDatabase.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            myDatabase.endTransaction();
                        }
                    }
                } else if (type.equalsIgnoreCase("Textures")) {
                    // Same steps as Backgrounds, under the "Textures" category and reading each
                    // entry's "Texture" key.
                    if(objDb.getNoOfRecordByCategory("Backgrounds","Textures")!=jsonArr.length()) {
                        objDb.DeleteAllRecordByCategory("Backgrounds","Textures");
                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";
                        SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);
                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, "Textures");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Texture"));
                                InsertImageMasterStatement.execute();
                            }
                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                            Log.e("Textures ", " :: " + jObj.getString("Texture"));
                            myDatabase.setTransactionSuccessful();
                            myDatabase.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            myDatabase.endTransaction();
                        }
                    }
                } else if (type.equalsIgnoreCase("Patterns")) {
                    // Same steps as Backgrounds, under the "Patterns" category and reading each
                    // entry's "Pattern" key.
                    if(objDb.getNoOfRecordByCategory("Backgrounds","Patterns")!=jsonArr.length()) {
                        objDb.DeleteAllRecordByCategory("Backgrounds","Patterns");
                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";
                        SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);
                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, "Patterns");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Pattern"));
                                InsertImageMasterStatement.execute();
                            }
                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                            Log.e("Pattern ", " :: " + jObj.getString("Pattern"));
                            myDatabase.setTransactionSuccessful();
                            myDatabase.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            myDatabase.endTransaction();
                        }
                    }
                } else if (type.equalsIgnoreCase("Gradiants")) {
                    // Same steps as Backgrounds, under the "Gradiants" category and reading each
                    // entry's "Gradiant" key.
                    if(objDb.getNoOfRecordByCategory("Backgrounds","Gradiants")!=jsonArr.length()) {
                        objDb.DeleteAllRecordByCategory("Backgrounds","Gradiants");
                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";
                        SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);
                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, "Gradiants");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Gradiant"));
                                InsertImageMasterStatement.execute();
                            }
                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                            Log.e("Gradiant ", " :: " + jObj.getString("Gradiant"));
                            myDatabase.setTransactionSuccessful();
                            myDatabase.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            myDatabase.endTransaction();
                        }
                    }
                } else if (type.equalsIgnoreCase("Sticker")) {
                    // Stickers are not rebuilt on a count mismatch. New sticker sets are added and
                    // existing ones are left as stored, so rows are never deleted here.
                    String InsertImageMasterQuery = "INSERT INTO Sticker(CategoryName,Images) VALUES (?,?);";
                    SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jObj = jsonArr.getJSONObject(i);
                            InsertImageMasterStatement.clearBindings();
                            String DirName=jObj.getString("Sticker");
                            // The existence check runs on the open database handle. A set already
                            // present by name is skipped whole, even if its image list has
                            // changed.
                            if(objDb.CheckStickersRecord(DirName,myDatabase)!=0){
                                Log.e("Record Found","Recoard Found " + DirName);
                            }else{
                                // Writes one row per image of a new set. For example, a set with 5
                                // images adds 5 rows that share its name.
                                jsonArraySticker = jObj.getJSONArray("Images");
                                for (int j = 0; j < jsonArraySticker.length(); j++) {
                                    InsertImageMasterStatement.bindString(1, jObj.getString("Sticker"));
                                    InsertImageMasterStatement.bindString(2, jsonArraySticker.get(j).toString());
                                    InsertImageMasterStatement.execute();
                                }
                            }

                        }
                        JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("Sticker ", " :: " + jObj.getString("Sticker"));
                        myDatabase.setTransactionSuccessful();
                        myDatabase.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        myDatabase.endTransaction();
                    }
                } else if (type.equalsIgnoreCase("Overlay")) {

                    // Overlays work like stickers: a set is inserted only when no record with its
                    // name exists. Each image row also carries the set's Favicon value.
                    String InsertImageMasterQuery = "INSERT INTO Overlay(Overlay,Favicon,Images) VALUES (?,?,?);";
                    SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jObj = jsonArr.getJSONObject(i);
                            // A zero result means the overlay is new. For example, a new overlay
                            // with 4 images adds 4 rows.
                            if (objDb.CheckOverlayRecord(jObj.getString("Overlay"), myDatabase) == 0) {
                                jsonArray = jObj.getJSONArray("Images");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    InsertImageMasterStatement.bindString(1, jObj.getString("Overlay"));
                                    InsertImageMasterStatement.bindString(2, jObj.getString("Favicon"));
                                    InsertImageMasterStatement.bindString(3, jsonArray.get(j).toString());
                                    InsertImageMasterStatement.execute();
                                }
                            }
                        }
                        JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("Overlay ", " :: " + jObj.getString("Overlay"));
                        myDatabase.setTransactionSuccessful();
                        myDatabase.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        myDatabase.endTransaction();
                    }
                }else if (type.equalsIgnoreCase("Shimmer")) {
                    // Shimmer entries are one row each and are added only when their DirName is
                    // not already stored.
                    String InsertImageMasterQuery = "INSERT INTO Shimmer(DirName,ZipName,Smallpreview) VALUES (?,?,?);";
                    SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                    myDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jObj = jsonArr.getJSONObject(i);
                            InsertImageMasterStatement.clearBindings();
                            String DirName=jObj.getString("DirName");
                            // Entries already stored keep their old ZipName and Smallpreview,
                            // because existing rows are never updated.
                            if(objDb.CheckShimmerRecord(DirName,myDatabase)!=0){
                                Log.e("Record Found","Recoard Found " + DirName);
                            }else{
                            InsertImageMasterStatement.bindString(1, jObj.getString("DirName"));
                            InsertImageMasterStatement.bindString(2, jObj.getString("ZipName"));
                            InsertImageMasterStatement.bindString(3, jObj.getString("Smallpreview"));
                            InsertImageMasterStatement.execute();}
                        }
                        JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        Log.e("Shimmer ", " :: " + jObj.getString("DirName"));
                        myDatabase.setTransactionSuccessful();
                        myDatabase.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        myDatabase.endTransaction();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                System.gc();
                return null;
            } finally {
                Log.e("Insert ", "Data Success");
                myDatabase.close();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. Starting the next task only here keeps the
         * stages strictly ordered and never concurrent.
         */
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            if(type.equalsIgnoreCase("Directories")) {
                new DecodeLatestData(jsonArrayBackgrounds, "Backgrounds").execute();
            }else if(type.equalsIgnoreCase("Backgrounds")){
                new DecodeLatestData(jsonArrayTextures, "Textures").execute();
            }else if(type.equalsIgnoreCase("Textures")){
                new DecodeLatestData(jsonArrayPatterns, "Patterns").execute();
            }else if(type.equalsIgnoreCase("Patterns")){
                new DecodeLatestData(jsonArrayGradiants, "Gradiants").execute();
            }else if(type.equalsIgnoreCase("Gradiants")){
                new DecodeLatestData(jsonArrayStickers, "Sticker").execute();
            }else if(type.equalsIgnoreCase("Sticker")){
                new DecodeLatestData(jsonArrayOverlay, "Overlay").execute();
            }else if(type.equalsIgnoreCase("Overlay")){
                new DecodeLatestData(jsonArrayShimmer, "Shimmer").execute();
            }else if(type.equalsIgnoreCase("Shimmer")){
                getAppSettingData();
            }else {
                getAppSettingData();
            }
        }
    }

    /**
     * Starts the settings stage only when the "data" array has at least one entry, and stops the
     * service when it is empty. A missing "data" key throws, is only logged, and leaves the
     * service running.
     */
    public void startDecodingAppSettingData(String Type){
        try {
            if (responseAppData.getJSONArray("data").length() > 0) {
                jsonAppData = responseAppData.getJSONArray("data");
                new DecodeAppSettingData(jsonAppData,Type).execute();
            }else{
                stopSelf();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the settings list into AppMaster and records the last entry's application_id in the
     * preferences. Its onPostExecute stops the service.
     */
    public class DecodeAppSettingData extends AsyncTask<Object, Integer, String> {

        JSONArray jsonArr;
        String type;

        public DecodeAppSettingData(JSONArray response, String Type) {
            this.jsonArr = response;
            this.type = Type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                myDatabase = openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, MODE_PRIVATE, null);

                // Unlike the catalogue stages, this stage neither counts nor deletes stored rows
                // before inserting.
                String InsertImageMasterQuery = "INSERT INTO AppMaster(AMID, DAID, PackageName, AppName, IconPath, FullScreenPath) VALUES (?,?,?,?,?,?);";
                SQLiteStatement InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                myDatabase.beginTransaction();
                try {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jObj = jsonArr.getJSONObject(i);
                        InsertImageMasterStatement.clearBindings();
                        // application_id is read as an int and stored as its decimal text. A value
                        // that is not numeric throws and stops the loop at that entry.
                        InsertImageMasterStatement.bindString(1, String.valueOf(jObj.getInt("application_id")));
                        InsertImageMasterStatement.bindString(2, jObj.getString("account_id"));
                        InsertImageMasterStatement.bindString(3, jObj.getString("package_name"));
                        InsertImageMasterStatement.bindString(4, jObj.getString("application_name"));
                        InsertImageMasterStatement.bindString(5, jObj.getString("logo"));
                        InsertImageMasterStatement.bindString(6, jObj.getString("promo"));
                        InsertImageMasterStatement.execute();
                    }
                    // The array is never empty here, because startDecodingAppSettingData checks
                    // its length first. The stored value is the last entry's id: for ids 10, 11
                    // and 12, "12" is saved.
                    JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                    objPref.setLastAMID(jObj.getString("application_id"));
                    Log.e("application_id ", " :: " + objPref.getLastAMID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Marks the transaction successful and ends it, committing whatever rows were
                // inserted before any error above.
                myDatabase.setTransactionSuccessful();
                myDatabase.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
                System.gc();
                return null;
            } finally {
                Log.e("Insert ", "Success");
                myDatabase.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // The app settings are the chain's last stage, so the service's work is done.
            stopSelf();
        }
    }

    /**
     * Runs DHKeyAgreement's key step off the main thread with fixed arguments and the application
     * context, then starts the catalogue download.
     */
    public class DHKEY_AGREEMENT_CIPHER extends AsyncTask<Objects, Integer, String> {
        @Override
        protected String doInBackground(Objects... params) {
            try {
                DHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash128", "MODE_BASE_64_PRIVATE", getApplicationContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs whether or not the call above threw, because its exception is only logged. The
            // download therefore starts in both cases.
            getData();
        }
    }

}
