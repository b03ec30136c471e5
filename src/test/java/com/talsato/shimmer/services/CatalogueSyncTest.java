/*
 * Runs DownloadService's catalogue sync against files served by TestHost and checks the result
 * table by table through DatabaseAdapter row counts, then checks the screens that read the synced
 * apps. Each test starts from host.serveCatalogue() and edits a served file with host.put where it
 * needs a different case. It then starts MainActivity so the service runs, and waits through
 * TestHost.sync on a condition over the database. The cases cover a full sync and a repeat, apps
 * opened without a store, a broken element in one stage, a missing top-level key, and no sync at
 * all.
 */
package com.talsato.shimmer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talsato.shimmer.R;
import com.talsato.shimmer.TestHost;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.fragments.MainFragment;
import com.talsato.shimmer.fragments.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueSyncTest {

    private static int rows(DatabaseAdapter db, String table) {
        return db.getNoOfRecord(table);
    }

    @Test
    public void syncFillsEveryTableAndTheHomeShowsTheApps() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DatabaseAdapter db = new DatabaseAdapter(activity);
            // Waits until the sync has written at least one AppMaster row.
            TestHost.sync(activity, () -> rows(db, "AppMaster") > 0);

            // The served catalogue gives three directories and five backgrounds, split as two
            // Backgrounds and one each of Textures, Patterns and Gradiants. It also gives six
            // stickers, three overlays and two shimmers, and its one app leaves LastAMID at 7.
            assertEquals(3, rows(db, "Directories"));
            assertEquals(2, db.getNoOfRecordByCategory("Backgrounds", "Backgrounds"));
            for (String kind : new String[]{"Textures", "Patterns", "Gradiants"}) {
                assertEquals(1, db.getNoOfRecordByCategory("Backgrounds", kind));
            }
            assertEquals(6, rows(db, "Sticker"));
            assertEquals(3, rows(db, "Overlay"));
            assertEquals("Spark Lights", db.getOverlayCategories().get(0).getOverlay());
            assertEquals(2, rows(db, "Shimmer"));
            assertEquals("7", new AppPrefs(activity).getLastAMID());

            // The home screen lists the synced apps the next time it shows; a tap opens the store.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHost.idle();
            RecyclerView strip = again.findViewById(R.id.AppAddRecyclerView);
            assertEquals(1, strip.getAdapter().getItemCount());
            assertEquals("One App", ((TextView) strip.getChildAt(0).findViewById(R.id.AppName)).getText().toString());
            TestHost.tap(strip.getChildAt(0).findViewById(R.id.AddIcon));
            // The store link is built from the app's package_name, com.example.one.
            assertEquals("market://details?id=com.example.one", shadowOf(again).getNextStartedActivity().getDataString());

            // More apps lists them too, and its add button leads home.
            TestHost.tap(again.findViewById(R.id.ic_setting));
            assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof SettingFragment);
            TestHost.tap(again.findViewById(R.id.imgButtonAdd));
            assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof MainFragment);

            // A second sync, with one more app, leaves the other tables as they were.
            host.put("settings.json", new String(java.nio.file.Files.readAllBytes(new java.io.File(host.root, "settings.json").toPath()))
                    .replace("[{", "[{\"application_id\":8,\"account_id\":\"3\",\"package_name\":\"com.example.two\",\"application_name\":\"Two\",\"logo\":\"l\",\"promo\":\"p\"},{").getBytes());
            // The wait needs two AppMaster rows while LastAMID still reads 7; the counts that
            // follow show that re-syncing adds no duplicate rows to the unchanged tables.
            TestHost.sync(again, () -> new AppPrefs(again).getLastAMID().equals("7") && rows(db, "AppMaster") == 2);
            assertEquals(3, rows(db, "Directories"));
            assertEquals(2, db.getNoOfRecordByCategory("Backgrounds", "Backgrounds"));
            assertEquals(6, rows(db, "Sticker"));
            assertEquals(3, rows(db, "Overlay"));
            assertEquals(2, rows(db, "Shimmer"));
            assertEquals(2, rows(db, "AppMaster"));
        }
    }

    @Test
    public void withoutAStoreAnAppOpensItsWebPageAndTheAdRowShowsItsAppWhereverItIsBound() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            // Template for one app entry; the three filled in are 7/one/One, 8/two/Two and
            // 9/three/Three.
            String app = "{\"application_id\":%d,\"account_id\":\"3\",\"package_name\":\"com.example.%s\",\"application_name\":\"%s\",\"logo\":\"l\",\"promo\":\"p\"}";
            host.put("settings.json", ("{\"data\":[" + String.format(app, 7, "one", "One") + "," + String.format(app, 8, "two", "Two") + ","
                    + String.format(app, 9, "three", "Three") + "]}").getBytes());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DatabaseAdapter db = new DatabaseAdapter(activity);
            TestHost.sync(activity, () -> rows(db, "AppMaster") == 3);
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHost.idle();

            // With TestHost set up as a browser without a store for these three pages, tapping the
            // first strip item must start an https store URL rather than a market one.
            TestHost.browserWithoutAStore("https://play.google.com/store/apps/details?id=com.example.one",
                    "https://play.google.com/store/apps/details?id=com.example.two", "https://play.google.com/store/apps/details?id=com.example.three");
            RecyclerView strip = again.findViewById(R.id.AppAddRecyclerView);
            TestHost.tap(strip.getChildAt(0).findViewById(R.id.AddIcon));
            assertTrue(shadowOf(again).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example."));

            // The third row holds the ad; a new row bound to it takes the ad and shows its app.
            TestHost.tap(again.findViewById(R.id.ic_setting));
            android.widget.ListView list = again.findViewById(R.id.listView);
            // getView is called twice with no view to reuse, so each pass builds a fresh row for
            // position 2; both rows must show Three and hold exactly one ad view.
            for (int i = 0; i < 2; i++) {
                android.view.View row = list.getAdapter().getView(2, null, list);
                assertEquals("Three", ((TextView) row.findViewById(R.id.AppName)).getText().toString());
                assertEquals(1, ((android.view.ViewGroup) row.findViewById(R.id.adViewContainer)).getChildCount());
            }
        }
    }

    @Test
    public void aStageWithABrokenElementLeavesTheOtherStagesWrittenAndTheServiceStops() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            String catalogue = new String(java.nio.file.Files.readAllBytes(new java.io.File(host.root, "catalogue.json").toPath()));
            // Renaming the Texture key to Textures breaks one element. The service must still stop
            // itself, Textures must stay empty, and Patterns, stickers, shimmers and the app row
            // must still be written.
            host.put("catalogue.json", catalogue.replace("{\"Texture\":", "{\"Textures\":").getBytes());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DatabaseAdapter db = new DatabaseAdapter(activity);
            // The always-true condition makes sync return without waiting on rows; the stop is
            // awaited on the next line.
            DownloadService service = TestHost.sync(activity, () -> true);
            TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
            assertEquals(0, db.getNoOfRecordByCategory("Backgrounds", "Textures"));
            assertEquals(1, db.getNoOfRecordByCategory("Backgrounds", "Patterns"));
            assertEquals(6, rows(db, "Sticker"));
            assertEquals(2, rows(db, "Shimmer"));
            assertEquals(1, rows(db, "AppMaster"));
        }
    }

    @Test
    public void aCatalogueMissingAKeyWritesNothing() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            String catalogue = new String(java.nio.file.Files.readAllBytes(new java.io.File(host.root, "catalogue.json").toPath()));
            // With the Overlay key renamed, no table may receive a row, not even the tables whose
            // keys are intact.
            host.put("catalogue.json", catalogue.replace("\"Overlay\":", "\"Overlays\":").getBytes());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DatabaseAdapter db = new DatabaseAdapter(activity);
            TestHost.sync(activity, () -> true);
            // No row count can signal the end here, so the service is simply given time to run
            // before the empty tables are checked.
            TestHost.runFor(3000);
            for (String table : new String[]{"Directories", "Backgrounds", "Sticker", "Overlay", "Shimmer", "AppMaster"}) {
                // The table name is the failure message, so a failing assertion names the table
                // that got rows.
                assertEquals(table, 0, rows(db, table));
            }
        }
    }

    @Test
    public void moreAppsWithoutSyncedAppsOpensTheStore() throws Exception {
        // There is no serveCatalogue here, so nothing is synced and the settings button opens the
        // store while MainFragment stays in place.
        try (TestHost host = new TestHost()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHost.idle();
            TestHost.tap(activity.findViewById(R.id.ic_setting));
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().startsWith("market://"));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof MainFragment);
        }
    }
}
