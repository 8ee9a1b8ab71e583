/*
 * Drives the photo-picking screen under Robolectric and checks where each pick leads. start grants
 * the media-read permission and launches with a pos extra. pick taps the gallery image, checks the
 * ACTION_GET_CONTENT request and answers it; each test then reads the next started activity from
 * the shadow. pos 1 leads to filters with a copied file, pos 2 to frames with a decoded bitmap,
 * and pos 0 to free crop, then erase crop, then editing. Started intents queue in the shadow, so
 * each test takes them in launch order.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telrania.bridally.EraseCropActivity;
import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Picking a photo on the preview screen: routing by pos, refusals, the crop chain, back. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Extra key that carries file paths between the preview, crop, erase and editing screens in
     * these tests.
     */
    private static final String EXTRA_PATH = "android.intent.extra.IMAGE_PATH";

    /**
     * Resolves name inside the application's cache directory; every test file is created there.
     */
    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    private static File png(String name) throws Exception {
        // Writes a solid 60 x 40 image in 0xFF3366CC; the later checks on width 60 and on that
        // colour depend on these values.
        return TestSupport.writePng(file(name), 60, 40, 0xFF3366CC);
    }

    private static PreviewActivity start(int pos) {
        // The permission is granted before the activity is built, so the screen is set up with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("pos", pos)).setup().get();
    }

    /** Taps the gallery image, checks the system picker was asked for, and answers it with data. */
    private static ShadowActivity pick(PreviewActivity activity, Uri data) {
        activity.findViewById(R.id.image_gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker start is recorded both as a for-result start and as a plain start. Draining
        // the plain queue as well keeps later getNextStartedActivity calls from returning the
        // picker.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Feeds the chosen URI back as a successful result, which sets off the screen's routing by
        // pos.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(data));
        return shadow;
    }

    /** Picks a photo with pos 0 and returns free crop's start, checked. */
    private static Intent freeCropStart(ShadowActivity shadow, File photo) {
        // Same draining as in pick: the for-result start is also queued as a plain start.
        Intent next = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getPath(), next.getStringExtra(EXTRA_PATH));
        return next;
    }

    @Test
    public void pos1OpensFiltersWithAPickedContentItemCopiedToAFile() throws Exception {
        // Reads the PNG's bytes so they can be served through a content URI instead of a file
        // path.
        byte[] bytes = Files.readAllBytes(png("content.png").toPath());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        PreviewActivity activity = start(1);
        // Registers the bytes with the shadow resolver, so opening this content URI yields them.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        Intent next = pick(activity, uri).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), next.getComponent().getClassName());
        // Decoding the file named by the path extra and finding width 60 shows that the content
        // was copied to a real, whole file.
        assertEquals(60, BitmapFactory.decodeFile(next.getStringExtra("path")).getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pos2OpensFramesWithTheDecodedBitmap() throws Exception {
        PreviewActivity activity = start(2);
        Intent next = pick(activity, Uri.fromFile(png("pick2.png"))).getNextStartedActivity();
        assertEquals(FrameseffectActivity.class.getName(), next.getComponent().getClassName());
        // mainbitmap is static, so the decoded photo is read straight off the class; its centre
        // pixel (30, 20) keeps the fill colour.
        assertEquals(0xFF3366CC, FrameseffectActivity.mainbitmap.getPixel(30, 20));
        assertTrue(activity.isFinishing());
    }

    private static void assertRefused(File picked) {
        // A refused pick starts nothing after the picker and shows this exact toast text.
        assertNull(pick(start(0), Uri.fromFile(picked)).getNextStartedActivity());
        assertEquals("image is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifIsRefused() throws Exception {
        // The bytes are a valid PNG and only the .gif name differs, so this refusal follows the
        // name, not the content.
        assertRefused(png("picked.gif"));
    }

    @Test
    public void undecodableFileIsRefused() throws Exception {
        File bad = file("bad.png");
        // Text bytes under a .png name, so this refusal comes from failed decoding.
        Files.write(bad.toPath(), "not an image".getBytes());
        assertRefused(bad);
    }

    /** pos 0: free crop's path goes to a real erase crop; its saved result goes on to editing. */
    @Test
    public void pos0ChainsFreeCropEraseCropAndEditing() throws Exception {
        PreviewActivity activity = start(0);
        File photo = png("photo0.png");
        ShadowActivity shadow = pick(activity, Uri.fromFile(photo));
        Intent freeCrop = freeCropStart(shadow, photo);
        File cropped = png("cropped.png");
        // Free crop answers with a different file, cropped.png, to show that its returned path,
        // not the original, goes on to erase crop.
        shadow.receiveResult(freeCrop, Activity.RESULT_OK, new Intent().putExtra(EXTRA_PATH, cropped.getPath()));
        ShadowActivity.IntentForResult erase = shadow.getNextStartedActivityForResult();
        assertEquals(EraseCropActivity.class.getName(), erase.intent.getComponent().getClassName());
        assertEquals(cropped.getPath(), erase.intent.getStringExtra(EXTRA_PATH));
        shadow.getNextStartedActivity();

        // A tap erases a dot in the middle of the photo, then done.
        EraseCropActivity eraser = Robolectric.buildActivity(EraseCropActivity.class, erase.intent).setup().get();
        View view = eraser.findViewById(R.id.erase_view);
        // A lone ACTION_DOWN at the view centre with no move or up; the later check expects it to
        // have erased the image centre (30, 20).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        eraser.findViewById(R.id.image_done).performClick();
        assertTrue(TestSupport.waitFor(eraser::isFinishing, 5000));
        // The default of true makes this fail if the extra is absent, so erase crop must send
        // isStickerMode false explicitly.
        assertFalse(shadowOf(eraser).getResultIntent().getBooleanExtra("isStickerMode", true));
        // Hands erase crop's own result code and intent back to the preview, as the system would.
        shadow.receiveResult(erase.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        Intent editing = shadow.getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editing.getComponent().getClassName());
        Bitmap shown = BitmapFactory.decodeFile(editing.getStringExtra(EXTRA_PATH));
        // Alpha 0 at the centre is the erased dot; pixel (1, 1) near the corner still holds the
        // fill colour.
        assertEquals(0, shown.getPixel(30, 20) >>> 24);
        assertEquals(0xFF3366CC, shown.getPixel(1, 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeExit() {
        PreviewActivity activity = start(0);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses: after 300 ms the activity is still not finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(TestSupport.waitFor(activity::isFinishing, 300));
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing, 3000));
    }
}
