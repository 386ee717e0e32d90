/*
 * Drives GGMainAct's media permission flow and its album saving under Robolectric. Permissions are
 * requested with code 998; a refusal shows a dialog whose positive button opens the app's settings
 * page with request code 2, and coming back from there asks again. updateImageToAlbum inserts a
 * MediaStore image entry, copies the file's bytes into it and reports the outcome by toast.
 */
package com.yx.gg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PermissionAlbumTest {
    /**
     * The order counts: the request is compared with assertArrayEquals.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    private GGMainAct act;
    private ShadowActivity shadowAct;

    @Before
    public void start() {
        act = Robolectric.setupActivity(GGMainAct.class);
        shadowAct = shadowOf(act);
    }

    @Test
    public void mediaPermissionsAreAskedUntilGranted() {
        // Without both grants checkPermission answers false and also starts the request.
        assertFalse(act.checkPermission());
        assertEquals(998, shadowAct.getLastRequestedPermission().requestCode);
        assertArrayEquals(MEDIA, shadowAct.getLastRequestedPermission().requestedPermissions);

        shadowOf(act.getApplication()).grantPermissions(MEDIA);
        assertTrue(act.checkPermission());
    }

    @Test
    public void refusalLeadsToTheAppSettingsAndBack() {
        // A result with both permissions denied makes the activity show its explanation dialog.
        act.onRequestPermissionsResult(998, MEDIA,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission requests", shadowOf(dialog).getTitle());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is queued on the main looper; idling runs it, so the settings activity
        // has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowAct.getNextStartedActivityForResult();
        assertEquals(2, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.yx.gg"), settings.intent.getData());

        // Any result from the settings page counts, even RESULT_CANCELED: the dialog is closed, a
        // toast is shown and the permissions are requested again.
        shadowAct.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("The user returns from the settings page", ShadowToast.getTextOfLatestToast());
        assertEquals(998, shadowAct.getLastRequestedPermission().requestCode);
    }

    @Test
    public void pictureIsSavedToTheAlbum() throws Exception {
        File picture = new File(act.getFilesDir(), "shot.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), jpeg);
        ShadowContentResolver resolver = shadowOf(act.getContentResolver());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // The first entry that the resolver inserts in a test gets id 1.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);

        // The entry is inserted into external images under DCIM/Camera, and the file's bytes are
        // then written to the stream the resolver opens for that new entry.
        act.updateImageToAlbum(picture.getAbsolutePath(), "shot.jpg");

        ShadowContentResolver.InsertStatement entry = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry.getUri());
        ContentValues values = entry.getContentValues();
        assertEquals("shot.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("DCIM/Camera", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Byte for byte: the file is copied unchanged, not re-encoded.
        assertArrayEquals(jpeg, album.toByteArray());
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());

        // A file that does not exist must not throw out of updateImageToAlbum; the error is shown
        // in a toast after the "Save failed: " prefix.
        act.updateImageToAlbum(new File(act.getFilesDir(), "gone.jpg").getAbsolutePath(), "gone.jpg");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save failed: "));
    }
}
