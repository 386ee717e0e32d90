/*
 * Walks YxPhoto's flows through GGMainAct: the game calls GetPhoto, a menu chosen by the message
 * id appears, and the chosen item starts the camera, the picker or a screenshot callback. Camera
 * and album pictures then go to a crop app with request code 3024, which writes cropped_image.jpg
 * in the files dir through the app's FileProvider; on RESULT_OK the game receives that file's
 * absolute path. choose and crop play the user and the crop app.
 */
package com.yx.gg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private GGMainAct act;
    private ShadowActivity shadowAct;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test here has a data dir of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        act = Robolectric.setupActivity(GGMainAct.class);
        shadowAct = shadowOf(act);
    }

    /** The game asks for a photo; the menu item at index is chosen. Returns what was started. */
    private ShadowActivity.IntentForResult choose(String path, int width, int height, int msgId, int index) {
        act.yxPhoto.GetPhoto(path, width, height, msgId);
        // The menu is shown through the main looper, so it must be idled before the latest dialog
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Null when the chosen item starts no activity, as the screenshot item does.
        return shadowAct.getNextStartedActivityForResult();
    }

    private Uri providerUri(File file) {
        // Fits only files placed directly in the files dir, since just the name is appended; the
        // camera test writes its nested URI out in full.
        return Uri.parse("content://com.yx.gg.fileprovider/files/" + file.getName());
    }

    /** Plays the crop app: checks its intent, writes the crop and answers OK. */
    private void crop(Uri source, int width, int height) throws Exception {
        ShadowActivity.IntentForResult started = shadowAct.getNextStartedActivityForResult();
        File cropped = new File(act.getFilesDir(), "cropped_image.jpg");
        assertEquals(3024, started.requestCode);
        assertEquals("com.android.camera.action.CROP", started.intent.getAction());
        assertEquals(source, started.intent.getData());
        assertEquals(width, started.intent.getIntExtra("outputX", 0));
        assertEquals(height, started.intent.getIntExtra("outputY", 0));
        assertEquals(providerUri(cropped), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
        }
        shadowAct.receiveResult(started.intent, Activity.RESULT_OK, null);
        // The crop result is the only message the game gets: the path of the file written above.
        assertEquals(Collections.singletonList("Global.CallbackLocalImgPath: " + cropped.getAbsolutePath()), TestLogs.unity());
    }

    @Test
    public void albumPictureIsCopiedCroppedAndSentToTheGame() throws Exception {
        // Message id 3026 with item 1 opens the picker for any image, with request code 1002.
        ShadowActivity.IntentForResult pick = choose("", 300, 200, 3026, 1);
        assertEquals(1002, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        shadowOf(act.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        shadowAct.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked content is first copied to picked_image.jpg in the files dir, and the crop
        // reads that copy through the provider, not the picked URI.
        File copy = new File(act.getFilesDir(), "picked_image.jpg");
        assertArrayEquals(jpeg, Files.readAllBytes(copy.toPath()));
        crop(providerUri(copy), 300, 200);
    }

    @Test
    public void menuFollowsTheMessageId() {
        act.yxPhoto.GetPhoto("", 300, 200, 3026);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.extrContent), shadowOf(menu).getTitle());
        assertArrayEquals(new CharSequence[]{act.getString(R.string.photo), act.getString(R.string.choicefrompic)},
                shadowOf(menu).getItems());
        assertEquals(act.getString(R.string.cancel), menu.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        // Without the reset, the dialog shown for 3026 would still be the latest and the null
        // check would fail.
        ShadowAlertDialog.reset();
        act.yxPhoto.GetPhoto("", 300, 200, 3025);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void screenshotItemSendsThePathToTheGame() {
        // Item 2 of the three-item menu for 3023 starts nothing and sends the given path straight
        // to the game.
        assertNull(choose("/shots/s.png", 300, 200, 3023, 2));
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        assertEquals(Collections.singletonList("Global.CallbackClickScreenShotMenu: /shots/s.png"), TestLogs.unity());
    }

    @Test
    public void cameraPhotoIsCroppedAtTheDefaultSizeWhenNoneIsGiven() throws Exception {
        File photo = new File(act.getFilesDir(), "camera/photo.jpg");
        // A width and height of 0 mean no size was given; crop below expects 400 by 400.
        ShadowActivity.IntentForResult capture = choose(photo.getAbsolutePath(), 0, 0, 3026, 0);
        assertEquals(1001, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photoUri = Uri.parse("content://com.yx.gg.fileprovider/files/camera/photo.jpg");
        assertEquals(photoUri, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowAct.receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The camera wrote to photoUri, and that same URI is the crop source, with no copy as in
        // the album flow.
        crop(photoUri, 400, 400);
    }

    @Test
    public void cancelledStepEndsQuietly() {
        ShadowActivity.IntentForResult capture = choose(new File(act.getFilesDir(), "p.jpg").getAbsolutePath(), 300, 200, 3026, 0);
        // A cancelled capture ends the flow: no crop app is started and the game hears nothing.
        shadowAct.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        assertNull(shadowAct.getNextStartedActivityForResult());
        assertTrue(TestLogs.unity().isEmpty());
    }
}
