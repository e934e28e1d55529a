/*
 * Robolectric tests of the editor screen. Each test starts MainActivity with a 40-pixel yellow
 * photo file and frame_20 through its intent extras, then drives it with clicks and built touches.
 * The helpers build multi-pointer MotionEvents, make a one-step drag, read a frame resource's
 * corner colour, and add text through the real TextDialog. That last helper finds the saved image
 * by comparing the TEXT folder before and after. The checks cover the photo's gestures, the frame
 * strip and back key, sticker creation, editing, selection and deletion, and saving and sharing
 * the result.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.views.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor as the photo screen starts it, with a photo and a frame.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The photo's fill colour; any other colour in the saved image comes from the frame or a
     * sticker.
     */
    private static final int PHOTO = Color.YELLOW;

    private MainActivity activity;
    /**
     * The container the editor adds StickerViews to; tests read its child count and order.
     */
    private RelativeLayout stickers;

    @Before
    public void openEditor() throws Exception {
        // The same folder PhotoFlowTest uses, so files land under target/external whichever class
        // runs first.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external").toAbsolutePath());
        File photo = File.createTempFile("photo", ".png");
        // writePng closes the stream it is given.
        PhotoFlowTest.writePng(new FileOutputStream(photo), PHOTO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, photo.getAbsolutePath())
                .putExtra(MainActivity.EXTRA_FRAME, R.drawable.frame_20);
        // setup drives the activity to resumed, and visible shows its window so that layout gives
        // views real sizes, which the sticker positions rely on.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Runs the work posted so far, such as showing the photo, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        stickers = activity.findViewById(R.id.rl_content_root);
    }

    /**
     * Pointer i gets id i and the coordinates xy[2i] and xy[2i+1], so touch(MOVE, 100, 100, 100,
     * 300) is a two-finger move. Times, meta state, flags and source are 0, and precision is 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A single move straight to the end point, so each handler sees one delta. The assertion makes
     * sure the view took the down.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY)));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    private static int frameColor(int frame) {
        // Pixel (0, 0) of the decoded frame, used as the frame's colour signature.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), frame).getPixel(0, 0);
    }

    /** Types the text in the dialog of the text button; returns the image that the dialog saved. */
    private Bitmap addText(String text) {
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoFrame/TEXT");
        dir.mkdirs();
        // Records the names already there, because earlier tests leave their files in the same
        // folder.
        List<String> before = Arrays.asList(dir.list());
        activity.findViewById(R.id.ivAddtext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etText)).setText(text);
        dialog.findViewById(R.id.btnDone).performClick();
        // The dialog closes even for empty text.
        assertFalse(dialog.isShowing());
        // Runs what the click posted to the main looper before the folder and the stickers are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : dir.list()) {
            if (!before.contains(name)) {
                return BitmapFactory.decodeFile(new File(dir, name).getPath());
            }
        }
        // null means no new file was made, as with empty text.
        return null;
    }

    @Test
    public void dragAndPinchMoveThePhotoUnderTheFrame() {
        ImageView ivMove = activity.findViewById(R.id.ivMove);
        // (20, 20) is inside the 40-pixel photo.
        assertEquals(PHOTO, ((BitmapDrawable) ivMove.getDrawable()).getBitmap().getPixel(20, 20));
        ImageView ivFrame = activity.findViewById(R.id.ivFrame);
        assertEquals(frameColor(R.drawable.frame_20), ((BitmapDrawable) ivFrame.getDrawable()).getBitmap().getPixel(0, 0));

        // A one-finger drag of (30, 20) becomes exactly that translation.
        drag(ivMove, 100, 100, 130, 120);
        assertEquals(30, ivMove.getTranslationX(), 0.01);
        assertEquals(20, ivMove.getTranslationY(), 0.01);

        ivMove.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index in the action bits marks a second finger at (200, 100). This sets the
        // baseline: span 100, angle 0.
        ivMove.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
        // The second finger moves to (100, 300), so span 200 and angle 90 give scale 2 and a
        // quarter turn.
        ivMove.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        assertEquals(2, ivMove.getScaleX(), 0.01);
        assertEquals(2, ivMove.getScaleY(), 0.01);
        assertEquals(90, ivMove.getRotation(), 0.01);
    }

    @Test
    public void framesStripChangesTheFrameAndBackHidesItFirst() {
        View svFrames = activity.findViewById(R.id.svFrames);
        assertEquals(View.GONE, svFrames.getVisibility());
        activity.findViewById(R.id.ivFrames).performClick();
        assertEquals(View.VISIBLE, svFrames.getVisibility());

        LinearLayout llFrames = activity.findViewById(R.id.llFrames);
        // 65 thumbnails; child 2 is the third one, frame_3.
        assertEquals(65, llFrames.getChildCount());
        llFrames.getChildAt(2).performClick();
        ImageView ivFrame = activity.findViewById(R.id.rl_content).findViewById(R.id.ivFrame);
        assertEquals(frameColor(R.drawable.frame_3), ((BitmapDrawable) ivFrame.getDrawable()).getBitmap().getPixel(0, 0));

        // The first back only hides the open strip; the second finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, svFrames.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textBecomesAStickerThatItsDeleteHandleRemoves() {
        // Empty text saves no file and adds no sticker.
        assertNull(addText(""));
        assertEquals(0, stickers.getChildCount());

        Bitmap text = addText("Hi");
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        // The text is narrower than the view, so it sits centred at scale 1. This is its top-left
        // corner, where the delete handle of the new sticker lies.
        float left = (sticker.getWidth() - text.getWidth()) / 2f, top = (sticker.getHeight() - text.getHeight()) / 2f;
        sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left, top));
        // The delete handle removes the sticker on the down itself.
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void stickersMoveScaleTurnAndTakeEditModeInTurn() {
        Bitmap text = addText("Hello");
        StickerView first = (StickerView) stickers.getChildAt(0);
        float cx = first.getWidth() / 2f, cy = first.getHeight() / 2f;
        float halfW = text.getWidth() / 2f, halfH = text.getHeight() / 2f;
        // Outside the text the touch is left to the photo beneath.
        assertFalse(first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));

        // Moves the text 100 pixels down, and the centre follows it.
        drag(first, cx, cy, cx, cy + 100);
        cy += 100;
        // The scale/rotate handle, dragged twice as far from the centre and a quarter turn on.
        drag(first, cx + halfW, cy + halfH, cx - 2 * halfH, cy + 2 * halfW);
        // Doubled and turned a quarter clockwise, the top-left corner at (-halfW, -halfH) from the
        // centre lands at (2 halfH, -2 halfW).
        float deleteX = cx + 2 * halfH, deleteY = cy - 2 * halfW;

        // The new sticker is added above the first one.
        addText("Hello");
        assertEquals(2, stickers.getChildCount());
        // The first sticker is out of edit mode: its corner deletes nothing, a touch selects it.
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, deleteX, deleteY));
        // Ends the move started on the first sticker's corner, which is plain bitmap outside edit
        // mode.
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, deleteX, deleteY));
        assertEquals(2, stickers.getChildCount());
        // A drag that ends where it started, so the sticker keeps its place.
        drag(first, cx, cy, cx, cy);
        // The selected sticker is drawn above the other one.
        assertEquals(first, stickers.getChildAt(1));
        // Back in edit mode, the same corner now deletes.
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, deleteX, deleteY));
        assertEquals(1, stickers.getChildCount());
        // The sticker that remains is the second one.
        assertTrue(stickers.getChildAt(0) != first);
    }

    @Test
    public void saveWritesTheFramedPhotoWithItsStickersButNoHandles() {
        Bitmap text = addText("Hi");
        activity.findViewById(R.id.ivSave).performClick();
        // The save reports its path in a toast.
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(path, path.contains("PhotoFrame/GALLERY/") && path.endsWith(".png"));

        Bitmap saved = BitmapFactory.decodeFile(path);
        View content = activity.findViewById(R.id.rl_content);
        // The saved image has the content view's width in pixels.
        assertEquals(content.getWidth(), saved.getWidth());
        // Near the corner the frame covers the photo.
        assertEquals(frameColor(R.drawable.frame_20), saved.getPixel(2, 2));
        // Halfway across and a quarter down, the photo shows through the frame.
        assertEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4));
        int left = (saved.getWidth() - text.getWidth()) / 2, top = (saved.getHeight() - text.getHeight()) / 2;
        // The text bitmap's corner is clear, so the photo shows there: neither the red delete
        // handle nor the border was saved.
        assertEquals(PHOTO, saved.getPixel(left, top));
        boolean textShown = false;
        for (int x = left; x < left + text.getWidth(); x++) {
            // Along the text's middle row some pixel differs from the photo, which shows that the
            // text was drawn.
            textShown |= saved.getPixel(x, top + text.getHeight() / 2) != PHOTO;
        }
        assertTrue(textShown);
    }

    @Test
    public void shareNeedsAFreshSaveAndSendsItsContentUri() throws Exception {
        activity.findViewById(R.id.ivShare).performClick();
        // Sharing before any save only shows a toast.
        assertEquals("Save Image then Share it", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.ivSave).performClick();
        activity.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Lets the receiving app read the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a URI of the app's FileProvider, not as a file path.
        assertEquals("com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.provider", stream.getAuthority());
        // Reading through the resolver shows the provider serves the saved file.
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
        assertEquals(frameColor(R.drawable.frame_20), shared.getPixel(2, 2));

        activity.findViewById(R.id.ivShare).performClick();
        // A second share finds no fresh save and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
