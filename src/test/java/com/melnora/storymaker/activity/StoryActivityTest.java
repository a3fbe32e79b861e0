/*
 * Robolectric tests that drive the story editor through its views as a user would: they open the
 * launcher activity with template URLs, click and touch, then check views, toasts, started
 * intents, preferences and saved files. Native graphics mode gives bitmaps real pixels, so colour
 * checks work. The Scanner shadow and Glide both deliver off the main thread, which is why waitFor
 * polls while moving the main looper. Constants.bitmapArray and the default preferences are shared
 * by every activity a test opens.
 */
package com.melnora.storymaker.activity;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.melnora.storymaker.R;
import com.melnora.storymaker.utils.Constants;
import com.melnora.storymaker.utils.Utils;
import com.sun.net.httpserver.HttpServer;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StoryActivityTest.Scanner.class)
public class StoryActivityTest {
    /**
     * Every fake scan reports this URI, and the share tests expect it as the shared stream.
     */
    static final Uri SCANNED = Uri.parse("content://media/external/images/media/7");
    /**
     * One colour per image index, for at most four images.
     */
    static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
    final Application context = RuntimeEnvironment.getApplication();

    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back on a new thread, so the code under test gets the result off the main
            // thread.
            new Thread(() -> callback.onScanCompleted(paths[0], SCANNED)).start();
        }
    }

    /** Starts the manifest's launcher activity as Android would. */
    StoryActivity open(String half, String full) throws Exception {
        // Goes through the launcher intent instead of naming StoryActivity, so the tests also
        // check that the manifest launches it; any other launcher fails the cast.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .putExtra("halfImgURL", half).putExtra("fullImgURL", full);
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the views exist and onCreate's work has begun
        // before the test acts.
        return (StoryActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
    }

    static String png(String name, int color, File dir) throws Exception {
        // A 40 by 40 solid square, so pixel reads its colour at the centre, (20, 20).
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name + ".png");
        dir.mkdirs();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        return file.getPath();
    }

    String png(String name, int color) throws Exception {
        return png(name, color, context.getCacheDir());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; each round moves the main looper's clock
        // and also sleeps, so background threads can post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static int pixel(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(20, 20) : 0;
    }

    static View popup() {
        idle();
        // Idles first so that the popup the click posted is showing before it is fetched.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void click(RecyclerView list, int position) {
        idle();
        // Idling lets the list lay out; before that, the holder at the position can be null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, coords.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // With equal start and end points this acts as a tap, which the sticker test uses on the
        // corner icons.
        touch(view, ACTION_DOWN, fromX, fromY);
        touch(view, ACTION_MOVE, toX, toY);
        touch(view, ACTION_UP, toX, toY);
    }

    static void place(StoryActivity activity, int count) {
        // Fills the shared list as the crop screen would, one solid 40 by 40 bitmap per colour,
        // then delivers RESULT_OK as if that screen had finished.
        Constants.bitmapArray = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Constants.bitmapArray.add(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
            Constants.bitmapArray.get(i).eraseColor(COLORS[i]);
        }
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks the first count images in the gallery picker and takes each through the crop screen. */
    static MultipleCropActiivty pick(StoryActivity activity, int count, boolean crop) throws Exception {
        activity.findViewById(R.id.galleryLayout).performClick();
        idle();
        // The picker's root has a header at child 0, whose second child confirms, and the image
        // list at child 1.
        ViewGroup picker = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("picker").getView();
        for (int i = 0; i < count; i++) click((RecyclerView) picker.getChildAt(1), i);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        // The same intent feeds the crop activity and is later passed to receiveResult, which
        // matches it to the started request.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(count, intent.getStringArrayListExtra("imgArr").size());
        MultipleCropActiivty cropActivity = Robolectric.buildActivity(MultipleCropActiivty.class, intent).setup().get();
        for (int i = 0; i < count && crop; i++) {
            // Waits for Glide to show each image, since next draws whatever the frame shows at
            // that moment.
            waitFor(() -> cropActivity.cropImg.getDrawable() != null);
            cropActivity.nextTv.performClick();
        }
        // Back with no crops leaves the default result, RESULT_CANCELED.
        if (!crop) cropActivity.onBackPressed();
        shadowOf(activity).receiveResult(intent, shadowOf(cropActivity).getResultCode(), null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return cropActivity;
    }

    static void assertPlaced(ImageView image, int width, int height, int left, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        assertEquals(Arrays.asList(View.VISIBLE, width, height, left, top),
                Arrays.asList(image.getVisibility(), params.width, params.height, params.leftMargin, params.topMargin));
    }

    @Test
    public void opensWithTemplateShowsFullImageAndGoesBack() throws Exception {
        // Half is red and full is blue, so each pixel check shows which URL a view loaded.
        StoryActivity activity = open(png("half", Color.RED), png("full", Color.BLUE));
        assertEquals("Please select images from gallery", ShadowToast.getTextOfLatestToast());
        // 12 colours and 11 fonts; the text test relies on 11 when it taps the font button 12
        // times.
        assertEquals(Arrays.asList(12, 11), Arrays.asList(activity.colorArr.size(), activity.fontArr.size()));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("firstTime", false));
        waitFor(() -> pixel(activity.centerImg) == Color.RED);

        activity.view_fab.performClick();
        ImageView full = popup().findViewById(R.id.centerImg);
        waitFor(() -> pixel(full) == Color.BLUE);

        activity.findViewById(R.id.backLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPicksCropsAndLaysOutEachCount() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Four images modified at 0, 1,000,000, 2,000,000 and 3,000,000 ms, so p3, yellow, is the
        // newest and the picker lists it first.
        for (int i = 0; i < 4; i++) new File(png("p" + i, COLORS[i], pictures)).setLastModified(1_000_000L * i);
        StoryActivity activity = open(null, null);
        // Every expected placement below is derived from this measured size.
        int w = activity.final_relative.getMeasuredWidth(), h = activity.final_relative.getMeasuredHeight();

        MultipleCropActiivty crop = pick(activity, 2, true);
        assertTrue(crop.isFinishing());
        // The picker lists the newest first, and the crops keep the picking order.
        assertEquals(Color.YELLOW, Constants.bitmapArray.get(0).getPixel(crop.cropFrame.getWidth() / 2, crop.cropFrame.getHeight() / 2));
        // Two images stack, each full width and half high; the second is shown in image4 with top
        // margin h/2, for example 400 when h is 800.
        assertPlaced(activity.image1, w, h / 2, 0, 0);
        assertPlaced(activity.image4, w, h / 2, 0, h / 2);

        pick(activity, 4, true);
        // Four images make a 2 by 2 grid; with w 480 and h 800 each cell is 240 by 400, and image4
        // sits at (240, 400).
        assertPlaced(activity.image1, w / 2, h / 2, 0, 0);
        assertPlaced(activity.image2, w / 2, h / 2, w / 2, 0);
        assertPlaced(activity.image3, w / 2, h / 2, 0, h / 2);
        assertPlaced(activity.image4, w / 2, h / 2, w / 2, h / 2);

        pick(activity, 1, true);
        // One image fills the whole area through image2, and image1 is hidden.
        assertPlaced(activity.image2, w, h, 0, 0);
        assertEquals(View.GONE, activity.image1.getVisibility());

        // Cancelling the crop screen ends with a toast asking for images.
        pick(activity, 1, false);
        assertEquals("Select Images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placedImageMovesWithOneFingerAndScalesWithTwo() throws Exception {
        StoryActivity activity = open(null, null);
        place(activity, 2);
        // A drag from (20, 20) to (50, 60) moves image1 by (30, 40).
        drag(activity.final_relative, 20, 20, 50, 60);
        assertEquals(Arrays.asList(30f, 40f), Arrays.asList(activity.image1.getTranslationX(), activity.image1.getTranslationY()));

        touch(activity.final_relative, ACTION_DOWN, 60, 40);
        // The second finger's index, 1, goes in the action's upper bits, as ACTION_POINTER_DOWN
        // requires.
        touch(activity.final_relative, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 40, 100, 40);
        // The fingers start 40 px apart (60 to 100) and end 80 px apart (60 to 140), so the span
        // doubles and the scale comes out near 2.
        touch(activity.final_relative, ACTION_MOVE, 60, 40, 140, 40);
        assertEquals(2, activity.image1.getScaleX(), 0.05);
    }

    @Test
    public void textPopupCyclesFontsPicksColourAndAddsText() throws Exception {
        StoryActivity activity = open(null, null);
        activity.findViewById(R.id.editLayout).performClick();
        View popup = popup();
        EditText text = popup.findViewById(R.id.add_text_edit_text);
        // Twelve taps over 11 fonts wrap once and land on font 1.
        for (int i = 0; i < 12; i++) popup.findViewById(R.id.fontStyleTv).performClick();
        assertSame(activity.fontArr.get(1), text.getTypeface());
        click(popup.findViewById(R.id.add_text_color_picker_recycler_view), 5);
        assertEquals(activity.colorArr.get(5).intValue(), text.getCurrentTextColor());
        text.setText("Hello");
        popup.findViewById(R.id.add_text_done_tv).performClick();

        TextSticker sticker = (TextSticker) activity.sticker_view.getCurrentSticker();
        assertEquals(Arrays.asList("Hello", activity.colorArr.get(5), activity.fontArr.get(1)),
                Arrays.asList(sticker.getText(), sticker.getTextColor(), sticker.getTypeface()));

        // Done with no text typed adds no sticker, so the count stays at 1.
        activity.findViewById(R.id.editLayout).performClick();
        popup().findViewById(R.id.add_text_done_tv).performClick();
        assertEquals(1, activity.sticker_view.getStickerCount());
    }

    @Test
    public void stickerCatalogueIsFetchedCachedRefetchedAndAdded() throws Exception {
        // Serves the stub files on the port of the base_url resource, so the activity's requests
        // reach it.
        HttpServer server = StickerServer.start(Uri.parse(context.getString(R.string.base_url)).getPort(), new File("stubs/stickerserver/files"));
        try {
            StoryActivity fetched = open(null, null);
            // With no cache the catalogue is fetched, and the stub's catalogue yields 3 stickers.
            waitFor(() -> fetched.stickerArr.size() == 3);

            // The cached catalogue is read instead of fetching: its two categories hold one
            // sticker in all, giving a count of 1.
            Utils.setPref(context, Constants.selectedStickerResponse, "{'categoryWiseStickerList':[{'categoryId':'7','stickerList':[]},"
                    + "{'categoryId':'25','stickerList':[{'stickerImage':'x'}]}]}");
            assertEquals(1, open(null, null).stickerArr.size());

            // Marks the last fetch one minute past the limit, now in minutes minus 1440 minus 1,
            // so the cache counts as stale and the server is asked again.
            Utils.setPref(context, Constants.STICKER_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()) - Constants.STICKER_TIME_DIFF_MIN - 1);
            StoryActivity stale = open(null, null);
            waitFor(() -> stale.stickerArr.size() == 3);

            stale.findViewById(R.id.stickerLayout).performClick();
            // Tapping the first sticker in the bottom sheet adds it as a drawable sticker once its
            // image loads.
            click(ShadowDialog.getLatestDialog().findViewById(R.id.stickerRv), 0);
            waitFor(() -> stale.sticker_view.getCurrentSticker() instanceof DrawableSticker);

            // A server error is fetched once, not over and over.
            AtomicInteger fetches = new AtomicInteger();
            server.createContext("/stickers", exchange -> {
                fetches.incrementAndGet();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            // An empty cached response makes the next open fetch.
            Utils.setPref(context, Constants.selectedStickerResponse, "");
            open(null, null);
            // A fixed wait, because the check is that no second request arrives.
            Thread.sleep(1000);
            assertEquals(1, fetches.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stickerDragsFlipsZoomsDeletesAndLocks() throws Exception {
        StoryActivity activity = open(null, null);
        activity.addText("Hi", Color.RED, activity.fontArr.get(0));
        StickerView view = activity.sticker_view;
        Sticker sticker = view.getCurrentSticker();
        PointF center = sticker.getMappedCenterPoint();
        // Dragging the centre by (30, 20) moves the mapped centre 30 px right, within half a
        // pixel.
        drag(view, center.x, center.y, center.x + 30, center.y + 20);
        assertEquals(center.x + 30, sticker.getMappedCenterPoint().x, 0.5);

        // Mapped corners come as x,y pairs; the test taps the top right (2, 3) to flip, drags the
        // bottom right (6, 7) to zoom, and later taps the top left (0, 1) to delete.
        float[] corners = sticker.getMappedCorners();
        drag(view, corners[2], corners[3], corners[2], corners[3]);
        assertTrue(sticker.isFlippedHorizontally());
        drag(view, corners[6], corners[7], corners[6] + 40, corners[7] + 40);
        assertTrue(sticker.getMappedCorners()[2] - sticker.getMappedCorners()[0] > corners[2] - corners[0]);

        view.setLocked(true);
        center = sticker.getMappedCenterPoint();
        drag(view, center.x, center.y, center.x + 50, center.y);
        assertEquals(center.x, sticker.getMappedCenterPoint().x, 0.01);
        view.setLocked(false);

        corners = sticker.getMappedCorners();
        drag(view, corners[0], corners[1], corners[0], corners[1]);
        assertEquals(0, view.getStickerCount());
        // The whole listener sequence, as logged under StoryActivity.TAG, is compared in order.
        assertEquals(Arrays.asList("onStickerAdded", "onStickerTouchedDown", "onStickerDragFinished", "onStickerFlipped", "onStickerZoomFinished",
                "onStickerDeleted"), ShadowLog.getLogsForTag(StoryActivity.TAG).stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void trendingStoryBecomesTheTemplate() throws Exception {
        String green = png("green", Color.GREEN), yellow = png("yellow", Color.YELLOW);
        // Only the category named trending fills the list, so its two posters show and the other
        // category's one does not.
        Utils.setPref(context, Constants.selectedStoryResponse, "{'posterList':[{'posterCategoryName':'Other','posterList':[{'halfImage':'o'}]},"
                + "{'posterCategoryName':'trending','posterList':[{'halfImage':'" + green + "','fullImage':'g'},{'halfImage':'" + yellow + "','fullImage':'y'}]}]}");
        StoryActivity activity = open(null, null);
        activity.list_fb.performClick();
        RecyclerView list = popup().findViewById(R.id.listRv);
        assertEquals(2, list.getAdapter().getItemCount());
        click(list, 0);
        // Either poster may come first, so the test reads which one was chosen and then requires
        // the matching full URL and template colour.
        boolean isGreen = green.equals(activity.halfImgURL);
        assertEquals(isGreen ? "g" : "y", activity.fullImgURL);
        waitFor(() -> pixel(activity.centerImg) == (isGreen ? Color.GREEN : Color.YELLOW));
    }

    static Intent share(StoryActivity activity, int button) throws Exception {
        // Counted first so the wait ends on this save's toast, not on an earlier one.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Image saved successfully!", ShadowToast.getTextOfLatestToast());
        // Null when the button starts nothing, as the album save does; otherwise the share intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void savesTheLayoutAsPngAndSharesItOnceStorageIsAllowed() throws Exception {
        // A transparent template, so the placed images show through in the saved PNG.
        StoryActivity activity = open(png("clear", Color.TRANSPARENT), null);
        activity.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_layout).performClick();
        // The first save asks for storage through Dexter, whose activity is driven by hand here.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A result of -1 is PERMISSION_DENIED, which leads to the settings dialog.
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        shadowOf(activity).clearNextStartedActivities();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        place(activity, 2);
        activity.addText("Hi", Color.WHITE, activity.fontArr.get(0));
        waitFor(() -> pixel(activity.centerImg) == Color.TRANSPARENT && pixel(activity.image1) == Color.RED);

        assertEquals(null, share(activity, R.id.album_layout));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StoryMaker").listFiles();
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        int w = activity.final_relative.getWidth(), h = activity.final_relative.getHeight();
        // One PNG, the layout's size, red at (w/2, h/4), which is the centre of the top image.
        assertEquals(Arrays.asList(1, w, h, Color.RED), Arrays.asList(saved.length, bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(w / 2, h / 4)));

        Intent instagram = share(activity, R.id.insta_layout);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "com.instagram.android", SCANNED),
                Arrays.asList(instagram.getAction(), instagram.getPackage(), (Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)));
        Intent chooser = share(activity, R.id.other_layout);
        assertEquals(SCANNED, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // From here Robolectric refuses intents that no activity can handle, and Instagram is not
        // installed, so this share must end in the toast.
        shadowOf(context).checkActivities(true);
        activity.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.insta_layout).performClick();
        waitFor(() -> "Instagram is not installed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
