package com.talsato.shimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.services.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part in the tests: the catalogue server on this machine, external storage, the
 * gallery picker and DownloadManager's network side.
 */
public class TestHost implements AutoCloseable {

    public static final int PHOTO = Color.rgb(200, 30, 30), PBG = Color.rgb(30, 30, 200), FRAME = Color.rgb(30, 200, 30);

    public final File root;
    private final HttpServer server;

    /**
     * Serves a fresh folder at CommonUtilities.Server, and points external storage at a fresh
     * folder (the same path in every test, as the app keeps it in static fields).
     */
    public TestHost() throws IOException {
        File sdcard = new File("target/sdcard").getAbsoluteFile();
        delete(sdcard);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        root = Files.createTempDirectory("catalogue").toFile();
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(System.getProperty("shimmer.server")).getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() throws IOException {
        server.stop(0);
        delete(root);
    }

    private static void delete(File dir) throws IOException {
        if (dir.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Writes a served file, creating its folders.
     */
    public File put(String path, byte[] body) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return file;
    }

    public static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A mask whose left half is opaque and right half transparent.
     */
    public static byte[] leftHalfMask(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size / 2; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A zip of name/content pairs.
     */
    public static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A catalogue of two theme categories, the four background kinds, two sticker packs (only the
     * first with files) and an overlay pack whose names have spaces, two Shimmer templates (a jpg
     * and a png frame) and one promoted app, with every file the app downloads.
     */
    public void serveCatalogue() throws IOException {
        put("catalogue.json", ("{\"Directories\":[{\"Directories\":\"Love\",\"Theme\":[{\"DirName\":\"Heart.zip\",\"Smallpreview\":\"heart.jpg\"},"
                + "{\"DirName\":\"Rose.zip\",\"Smallpreview\":\"rose.jpg\"}]},{\"Directories\":\"Nature Frames\",\"Theme\":[{\"DirName\":\"Leaf.zip\",\"Smallpreview\":\"leaf.jpg\"}]}],"
                + "\"Shimmer\":[{\"DirName\":\"Gold\",\"ZipName\":\"Gold.zip\",\"Smallpreview\":\"smallpreview.jpg\"},{\"DirName\":\"Silver Star\",\"ZipName\":\"Silver.zip\",\"Smallpreview\":\"smallpreview.jpg\"}],"
                + "\"Backgrounds\":[{\"Background\":\"bg1.png\"},{\"Background\":\"bg2.png\"}],\"Textures\":[{\"Texture\":\"t1.png\"}],\"Patterns\":[{\"Pattern\":\"p1.png\"}],\"Gradiants\":[{\"Gradiant\":\"g1.png\"}],"
                + "\"Sticker\":[{\"Sticker\":\"Love Pack\",\"Images\":[\"favicon.png\",\"promo.jpg\",\"heart.png\",\"kiss.png\"]},{\"Sticker\":\"Star Pack\",\"Images\":[\"favicon.png\",\"star.png\"]}],"
                + "\"Overlay\":[{\"Overlay\":\"Spark Lights\",\"Favicon\":\"favicon.png\",\"Images\":[\"favicon.png\",\"promo.jpg\",\"o1.png\"]}]}").getBytes());
        put("settings.json", ("{\"data\":[{\"application_id\":7,\"account_id\":\"3\",\"package_name\":\"com.example.one\",\"application_name\":\"One App\","
                + "\"logo\":\"" + System.getProperty("shimmer.server") + "logo.png\",\"promo\":\"promo.png\"}]}").getBytes());
        for (String theme : new String[]{"Love/Heart", "Love/Rose", "Nature Frames/Leaf"}) {
            String name = theme.substring(theme.indexOf('/') + 1);
            put("Themes/" + theme + ".zip", zip(name + "/s_frame.png", png(Color.TRANSPARENT, 40, 40), name + "/s_mask.png", leftHalfMask(40),
                    name + "/s_smallpreview.jpg", png(Color.YELLOW, 20, 20), name + "/pbg.png", png(PBG, 40, 40)));
        }
        for (String image : new String[]{"Backgrounds/bg1.png", "Backgrounds/bg2.png", "Textures/t1.png", "Patterns/p1.png", "Gradiants/g1.png"}) {
            put(image, png(Color.rgb(image.length() * 9, 160, 90), 40, 40));
        }
        put("Stickers/Love Pack/promo.jpg", png(Color.rgb(40, 20, 60), 40, 40));
        put("Stickers/Love Pack/Love Pack.zip", zip("favicon.png", png(Color.MAGENTA, 16, 16), "heart.png", png(Color.RED, 30, 30), "kiss.png", png(Color.BLUE, 30, 30)));
        put("Overlay/Spark Lights/Spark Lights.zip", zip("Spark%20Lights/favicon.png", png(Color.CYAN, 16, 16), "Spark%20Lights/o1.png", png(Color.argb(255, 250, 250, 0), 30, 30)));
        put("frames/Shimmer/Gold/Gold.zip", zip("Gold/frame.jpg", png(FRAME, 40, 40), "Gold/mask.png", leftHalfMask(40), "Gold/smallpreview.jpg", png(Color.YELLOW, 20, 20)));
        put("frames/Shimmer/Silver Star/Silver.zip", zip("Silver Star/frame.png", png(Color.TRANSPARENT, 40, 40), "Silver Star/mask.png", leftHalfMask(40),
                "Silver Star/smallpreview.jpg", png(Color.GRAY, 20, 20)));
    }

    /**
     * Runs DownloadService as MainActivity starts it, until its last stage has written.
     */
    public static DownloadService sync(MainActivity activity, BooleanSupplier done) {
        Intent started = shadowOf(activity).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
        waitFor(done);
        return service;
    }

    /**
     * MainActivity started, with its sync run to the end.
     */
    public static MainActivity syncedHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseAdapter db = new DatabaseAdapter(activity);
        sync(activity, () -> db.getNoOfRecord("AppMaster") > 0);
        return activity;
    }

    /**
     * Runs the main thread until condition holds, for up to 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Runs the main thread for millis, for work whose end shows nowhere.
     */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs what the main thread has to do, animations included.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Does DownloadManager's network part for every waiting request: fetches its URL into its
     * destination, or fails where the server has no such file, and broadcasts the completion.
     */
    public static void completeDownloads() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id = 0; id < shadowOf(manager).getRequestCount(); id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL || shadowOf(request).getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            File destination = new File(shadowOf(request).getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.write(destination.toPath(), in.readAllBytes());
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (java.io.FileNotFoundException e) {
                shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idle();
        }
    }

    /**
     * How many downloads have been asked for, and how many registrations wait for their end.
     */
    public static int downloadsAskedFor() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    public static int downloadReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size();
    }

    /**
     * Answers the gallery picker that MainActivity opened with a photo of one colour, and returns
     * the editor it then started, created.
     */
    public static Activity pickPhoto(MainActivity activity) throws IOException {
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(PHOTO, 400, 400));
        }
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(picker.getAction()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return startNext(activity);
    }

    /**
     * Creates the activity that from last started, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            T started = (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Makes this a device with no store app and a browser that opens the given pages.
     */
    public static void browserWithoutAStore(String... pages) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Page";
        for (String page : pages) {
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
    }

    /**
     * With save's rating dialog open, on a device with a browser and no store app: submit opens
     * the store's web page. The editor, recreated meanwhile, keeps its step in container and shows
     * the saved image when the page closes. current gives the editor's latest instance.
     */
    public static void rateWithoutAStoreAcrossARecreate(Activity editor, Supplier<Activity> current, int container) {
        String page = "https://play.google.com/store/apps/details?id=" + editor.getPackageName();
        browserWithoutAStore(page);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnsubmit));
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(page, opened.intent.getDataString());

        Class<?> step = ((FragmentActivity) editor).getSupportFragmentManager().findFragmentById(container).getClass();
        editor.recreate();
        idle();
        Activity recreated = current.get();
        assertTrue(recreated != editor);
        assertEquals(step, ((FragmentActivity) recreated).getSupportFragmentManager().findFragmentById(container).getClass());
        shadowOf(recreated).callOnActivityResult(opened.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(new File(TestHost.<Activity>startNext(recreated).getIntent().getStringExtra("FinalURI")).exists());
    }

    /**
     * Taps an editor's sticker menu, then its first pack.
     */
    public static void openFirstStickerPack(Activity editor) {
        tap(editor.findViewById(R.id.LL_Sticker));
        tap(((android.support.v7.widget.RecyclerView) editor.findViewById(R.id.Sticker_Category_recycler_view)).getChildAt(0));
    }

    /**
     * On a pack's download screen: Download, the download done, and back to the editor.
     */
    public static void downloadPack(Activity editor) throws IOException {
        tap(editor.findViewById(R.id.btnDownload));
        completeDownloads();
        editor.onBackPressed();
        idle();
    }

    /**
     * On a pack's download screen, with the pack's zip at path served cut off: it can't be
     * unpacked, so Download comes back saying so, and nothing waits for downloads any more. The
     * whole zip is served again after.
     */
    public void failOnceToUnpack(Activity editor, String path) throws IOException {
        byte[] whole = Files.readAllBytes(new File(root, path).toPath());
        put(path, java.util.Arrays.copyOf(whole, 40));
        tap(editor.findViewById(R.id.btnDownload));
        completeDownloads();
        TextView button = editor.findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Download failed", button.getText().toString());
        assertEquals(0, downloadReceivers());
        put(path, whole);
    }

    /**
     * Taps the sticker at position of the open pack; returns how many views the photo gained.
     */
    public static int addSticker(Activity editor, int position) {
        ViewGroup canvas = editor.findViewById(R.id.FL_ImageFinal);
        int before = canvas.getChildCount();
        tap(((android.support.v7.widget.RecyclerView) editor.findViewById(R.id.Sticker_recycler_view)).getChildAt(position).findViewById(R.id.imgPIPFramePreview));
        return canvas.getChildCount() - before;
    }

    /**
     * In a filters step with a pack's stickers open: places a sticker and a text with a text blur,
     * then opens the second pack's download screen and goes back. The canvas keeps both, and the
     * photo is not blurred. Returns the sticker and the text, with the menu shown again.
     */
    public static View[] placeLayersAcrossAPackScreen(Activity editor) {
        ViewGroup canvas = editor.findViewById(R.id.FL_ImageFinal);
        assertEquals(1, addSticker(editor, 0));
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        editor.onBackPressed();
        editor.onBackPressed();
        idle();
        tap(editor.findViewById(R.id.LL_Text));
        ((TextView) editor.findViewById(R.id.edtText)).setText("Sunny Day");
        tap(editor.findViewById(R.id.LL_AddText));
        tap(editor.findViewById(R.id.LL_TextBlur));
        ((SeekBar) editor.findViewById(R.id.sat_value)).setProgress(2);
        editor.onBackPressed();
        editor.onBackPressed();
        idle();
        View photo = editor.findViewById(R.id.imgFinal);
        int edge = pixel(photo, photo.getWidth() / 2 - 1, photo.getHeight() - 3);

        tap(editor.findViewById(R.id.LL_Sticker));
        tap(((android.support.v7.widget.RecyclerView) editor.findViewById(R.id.Sticker_Category_recycler_view)).getChildAt(1));
        assertTrue(editor.findViewById(R.id.btnDownload).isShown());
        editor.onBackPressed();
        idle();
        canvas = editor.findViewById(R.id.FL_ImageFinal);
        assertEquals(3, canvas.getChildCount());
        assertEquals(sticker, canvas.getChildAt(1));
        View text = withText(canvas, "Sunny Day");
        assertTrue(text != null && canvas.isShown());
        assertEquals(edge, pixel(editor.findViewById(R.id.imgFinal), photo.getWidth() / 2 - 1, photo.getHeight() - 3));
        editor.onBackPressed();
        idle();
        return new View[]{sticker, text};
    }

    /**
     * The saved image at path shows the sticker's colour at its corner and white in the text.
     */
    public static void assertSavedWith(String path, View[] layers) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        View sticker = layers[0], text = layers[1];
        int expected = pixel(sticker, sticker.getWidth() - 4, 4), found = saved.getPixel(sticker.getRight() - 4, sticker.getTop() + 4);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xff) - (found >> shift & 0xff)) < 40);
        }
        int white = 0;
        for (int x = text.getLeft(); x < text.getRight(); x++) {
            for (int y = text.getTop(); y < text.getBottom(); y++) {
                int color = saved.getPixel(x, y);
                white += Math.min(Color.red(color), Math.min(Color.green(color), Color.blue(color))) > 150 ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + white, white > 20);
    }

    /**
     * Taps view, then lets the main thread run.
     */
    public static void tap(View view) {
        assertTrue(view + " can't be tapped", view.performClick());
        idle();
    }

    /**
     * The colour view shows at (x, y), as drawn.
     */
    public static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * The first view under parent showing text.
     */
    public static View withText(View parent, String text) {
        if (parent instanceof TextView && text.contentEquals(((TextView) parent).getText())) {
            return parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = withText(((ViewGroup) parent).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
