/*
 * Robolectric tests of the flow from launch to editor. ChooseYourPhotoActivity gets a photo from
 * the gallery or camera once storage access is granted, ChooseFrameActivity returns a frame
 * resource id, and both values go to MainActivity. Answers from other apps are played back with
 * receiveResult on the intents the activity started. Images are plain 40-pixel PNGs from writePng.
 * Picasso loads images off the main thread, so awaitImage alternates real sleeps with looper
 * idling. A small content provider answers the media query that ImageFilePath makes for a content
 * URI.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.utils.ImageFilePath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo screen and the frame chooser, as the launcher starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    /**
     * The permissions DangerousPermissions asks for, in the same order.
     */
    private static final String[] RW = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Context context = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the storage root it first saw, so every test gets the same one. */
    @Before
    public void sameExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external").toAbsolutePath());
    }

    private ChooseYourPhotoActivity launch() {
        // Started with the launcher's intent, as a device would start it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (ChooseYourPhotoActivity) Robolectric.buildActivity(ChooseYourPhotoActivity.class, launch).setup().get();
    }

    /** Taps the photo area, then Gallery or Camera in the dialog that opens. */
    private static void pickSource(Activity activity, int source) {
        activity.findViewById(R.id.ivSelectedPhoto).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the photo area opens the source dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(source).performClick();
        // Choosing a source closes the dialog.
        assertFalse(dialog.isShowing());
    }

    static void writePng(OutputStream out, int color) throws IOException {
        // A 40 by 40 image of one colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closes the stream, which also suits output streams from the resolver.
        out.close();
    }

    /** Lets Picasso's threads and the main looper run until the view shows an image. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Up to 100 rounds of a 20 ms real sleep and 100 ms of looper time each.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(view.getDrawable());
    }

    /** A picture from the gallery, whose path is kept; returns the path. */
    private String pickFromGallery(ChooseYourPhotoActivity activity) throws Exception {
        // Granted first, so the tap opens the source instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RW);
        pickSource(activity, R.id.llGallery);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The activity starts a chooser that wraps the pick intent in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = File.createTempFile("picked", ".png");
        writePng(new FileOutputStream(picture), Color.BLUE);
        // A file URI result, which ImageFilePath turns straight into the file's path.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        awaitImage(activity.ivSelectPhoto);
        return picture.getAbsolutePath();
    }

    @Test
    public void startShowsThePhotoScreenWithoutAnAd() {
        ChooseYourPhotoActivity activity = launch();
        assertTrue(activity.findViewById(R.id.ivSelectedPhoto).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.btnGoToFrames).hasOnClickListeners());
        AdView adView = activity.findViewById(R.id.adView);
        // No child view means the ad view shows nothing.
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void galleryPhotoGoesWithTheChosenFrameToTheEditor() throws Exception {
        ChooseYourPhotoActivity activity = launch();
        String path = pickFromGallery(activity);

        activity.findViewById(R.id.btnGoToFrames).performClick();
        ShadowActivity.IntentForResult frames = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseFrameActivity.class.getName(), frames.intent.getComponent().getClassName());
        // The frame chooser is started for a result under REQUEST_FRAME_ID.
        assertEquals(ChooseYourPhotoActivity.REQUEST_FRAME_ID, frames.requestCode);

        ChooseFrameActivity chooser = Robolectric.buildActivity(ChooseFrameActivity.class, frames.intent).setup().get();
        LinearLayout llFrames = chooser.findViewById(R.id.llFrames);
        assertEquals(65, llFrames.getChildCount());
        // Child 4 is frame_5.
        llFrames.getChildAt(4).performClick();
        // A tap returns RESULT_OK with the frame id and closes the chooser.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent frame = shadowOf(chooser).getResultIntent();
        assertEquals(R.drawable.frame_5, frame.getIntExtra(ChooseFrameActivity.EXTRA_IMAGE_ID, 0));

        // The chooser's result makes the photo screen start the editor with both extras and then
        // finish.
        shadowOf(activity).receiveResult(frames.intent, Activity.RESULT_OK, frame);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the gallery file's own path.
        assertEquals(path, editor.getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
        assertEquals(R.drawable.frame_5, editor.getIntExtra(MainActivity.EXTRA_FRAME, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraWritesThePhotoThroughTheProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RW);
        // A camera app as devices have it: its filter names the action, no data and no type.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        IntentFilter cameraFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, cameraFilter);
        // With checkActivities on, starting an intent that no activity matches throws, so the
        // capture intent must resolve to the registered camera.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ChooseYourPhotoActivity activity = launch();
        pickSource(activity, R.id.llCamera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output target is a content URI of the FileProvider, not a file URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.provider", output.getAuthority());

        // A cancelled capture writes nothing and keeps the screen as it was.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // The photo area still shows no image.
        assertNull(activity.ivSelectPhoto.getDrawable());

        pickSource(activity, R.id.llCamera);
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo through the resolver, as the camera would.
        writePng(context.getContentResolver().openOutputStream(output), Color.GREEN);
        // RESULT_OK without data: the activity reads the file it gave as the output target.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        awaitImage(activity.ivSelectPhoto);
        activity.findViewById(R.id.btnGoToFrames).performClick();
        // A photo is now chosen, so the frames screen opens.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void storagePermissionIsAskedAndTheTappedSourceGoesOn() {
        ChooseYourPhotoActivity activity = launch();
        // Without granted permissions, the tap asks for them instead of opening the camera.
        pickSource(activity, R.id.llCamera);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // Drops what was started so far, so the checks below see only what the permission answers
        // start.
        shadowOf(activity).clearNextStartedActivities();

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A denial shows a toast and starts nothing.
        activity.onRequestPermissionsResult(1, RW, denied);
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(1, RW, granted);
        // A grant goes on with the source tapped before, the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void framesWaitForAPhotoAndNothingChangesWithoutAResult() throws Exception {
        ChooseYourPhotoActivity activity = launch();
        activity.findViewById(R.id.btnGoToFrames).performClick();
        assertEquals("Please select photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RW);
        pickSource(activity, R.id.llGallery);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK without data shows a toast and keeps no photo.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("No Picture Selected", ShadowToast.getTextOfLatestToast());
        // A cancelled pick leaves the screen without a photo.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.btnGoToFrames).performClick();
        assertEquals("Please select photo", ShadowToast.getTextOfLatestToast());

        pickFromGallery(activity);
        activity.findViewById(R.id.btnGoToFrames).performClick();
        Intent frames = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseFrameActivity chooser2 = Robolectric.buildActivity(ChooseFrameActivity.class, frames).setup().get();
        // Back in the chooser returns RESULT_CANCELED.
        chooser2.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser2).getResultCode());
        shadowOf(activity).clearNextStartedActivities();
        // A cancelled frame result leaves the photo screen open and starts nothing.
        shadowOf(activity).receiveResult(frames, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryContentUriGivesTheMediaFilePath() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The path the provider builds for id 7.
        assertEquals("/sdcard/DCIM/7.jpg", ImageFilePath.getPath(context, picked));
    }

    /** The gallery's side of a picked image: its _data column. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns, and its one row holds a path built
            // from the last segment, so 7 gives /sdcard/DCIM/7.jpg.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        /**
         * The required overrides below answer with nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

    }
}
