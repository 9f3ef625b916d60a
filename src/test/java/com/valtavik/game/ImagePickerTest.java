/*
 * Exercises ImagePicker.startPick through AppActivity under Robolectric: the chooser dialog,
 * camera capture, a gallery pick read back through a media store provider, cancels, and calls that
 * are refused. Each test answers the screen the picker started and checks the GameEvent codes
 * collected by ShadowGameEvent. For a finished pick it also decodes getImageData to check the
 * size. In these tests the first two arguments choose gallery and camera, and the third is the
 * target size: 64 or 200 is accepted, 7 refused.
 */
package com.valtavik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.tao.texaspoker2.AppActivity;
import com.valtavik.stubs.ShadowGameEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    private AppActivity activity;

    /** The device's media store, holding one image row; with no projection, all its columns. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the gallery test sets it to the
         * file that the row points at.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // With a null projection, all three columns are built; with a projection, only the
            // columns asked for, and MatrixCursor's add by column name ignores any column not in
            // it.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            // Every query gets this same single row with id 1, whatever its uri or selection.
            cursor.newRow().add(MediaStore.Images.Media._ID, 1).add(MediaStore.Images.Media.DISPLAY_NAME, "picked.png")
                    .add(MediaStore.Images.Media.DATA, path);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Before
    public void launch() {
        ShadowGameEvent.events.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The package manager reports a camera, so camera capture is open to the picker.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Answers the picker screen that the app started last. */
    private Intent answer(int resultCode, Intent data) {
        // Idles first, so that a screen started from the main looper, for example after a dialog
        // click, has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    /** Checks that the pick is done, and the size that getImageData() decodes to. */
    private void assertPicked(ImagePicker picker, int width, int height) {
        // Exactly one IMAGE_PICKER_DONE, then the returned bytes must decode to the given width
        // and height.
        assertEquals(Arrays.asList(GameEvent.IMAGE_PICKER_DONE), ShadowGameEvent.events);
        byte[] data = picker.getImageData();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void chooserCameraThumbnailIsCroppedToASquare() {
        ImagePicker picker = new ImagePicker();
        // With gallery and camera both on, a chooser dialog appears; clicking item 1 must start
        // ACTION_IMAGE_CAPTURE.
        assertTrue(picker.startPick(true, true, 64, true, false));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The capture answer carries a 120 by 80 bitmap in the "data" extra, and the picker must
        // hand back 64 by 64: a square at the target size.
        Intent capture = answer(Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertPicked(picker, 64, 64);
    }

    @Test
    public void galleryAloneStartsAtOnceAndScalesTheLongerSide() throws Exception {
        // Writes a 400 by 300 PNG and registers MediaProvider under the media store authority, so
        // the picked content uri resolves to this file's path.
        File image = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaProvider.path = image.getPath();
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);

        ImagePicker picker = new ImagePicker();
        // Gallery alone starts ACTION_PICK with no dialog; the answer's uri points at media row 1.
        assertTrue(picker.startPick(true, false, 200, true, false));
        Intent pick = answer(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Scaling the longer side to 200: 400 becomes 200, and 300 × 200 / 400 gives 150.
        assertPicked(picker, 200, 150);
    }

    @Test
    public void cancelsAndRefusals() {
        // The cancelled answer to this call records the first IMAGE_PICKER_CANCELED.
        assertTrue(new ImagePicker().startPick(false, true, -1, false, true));
        answer(Activity.RESULT_CANCELED, null);
        assertTrue(new ImagePicker().startPick(true, true, 64, true, false));
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking item 2 of the chooser records the second cancel, without any screen being
        // answered.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // A picked image that no media store row can be found for ends as a cancel too.
        assertTrue(new ImagePicker().startPick(true, false, 64, true, false));
        // No provider is registered for the authority media.gone in this test.
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.gone/images/1")));
        assertEquals(Arrays.asList(GameEvent.IMAGE_PICKER_CANCELED, GameEvent.IMAGE_PICKER_CANCELED,
                GameEvent.IMAGE_PICKER_CANCELED), ShadowGameEvent.events);

        // startPick must return false for a size of 7, and for a call with neither gallery nor
        // camera.
        assertFalse(new ImagePicker().startPick(true, true, 7, true, false));
        assertFalse(new ImagePicker().startPick(false, false, 64, true, false));
    }
}
