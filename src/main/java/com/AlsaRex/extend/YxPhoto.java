/*
 * Lets a Unity game get an image from the camera or the gallery, crop it to a requested size and
 * receive the cropped file's absolute path. GetPhoto stores the size in static fields and posts a
 * message to a Handler bound to the looper of the thread that built this object. The Handler's
 * callback records the target path and shows a chooser dialog, whose items start the camera or a
 * gallery picker with startActivityForResult. The host Activity must forward its results to
 * onActivityResult, which copies gallery images into private storage and starts a crop activity
 * with request code 3024. The result of that crop comes back to onActivityResult, which sends the
 * cropped file's path to Unity.
 */
package com.AlsaRex.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.AlsaRex.extend.camera.CropImageIntentBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class YxPhoto {

	 private Activity mContext;
		private static final int REQUEST_CODE_CAMERA = 1001;
		private static final int REQUEST_CODE_PICK_IMAGE = 1002;
	/**
	 * Static, so every instance shares it: set from the message object in the Handler callback,
	 * used as the camera's output file and sent to Unity when the screenshot item is chosen.
	 */
	public static String picFilePath = "";
	private Handler mHandler = null;
	/**
	 * Set by GetPhoto and read when the crop intent is built; a value of zero or less falls back
	 * to 400.
	 */
	public static int mWidth = 400;
	public static int mHieght = 400;

	public YxPhoto(Activity context) {
		mContext = context;

		// Only message codes 3023 and 3026 are handled, and any other code is ignored. Returning
		// false lets the Handler's own handleMessage run as well.
		mHandler = new Handler(new Handler.Callback() {
			// 3023: 带截图选项的菜单，3026: 仅拍照和相册
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 3026 || msg.what == 3023){
					picFilePath = (String)msg.obj;
					if (msg.what == 3023){
						showPhotoDialog(false);

					}else{
						showPhotoDialog(true);

					}

				}
				return false;

			}
		});
	}

	
	/**
	 * The width and height are stored right away, but the dialog appears only when the Handler
	 * later processes the message. A second call made before then overwrites the size used for the
	 * first. Any msgId other than 3023 or 3026 shows nothing.
	 */
	public void GetPhoto(String path,int width,int height,int msgId) {
		mWidth = width;
		mHieght = height;
		Message m = Message.obtain();
		m.what = msgId;// msgId
		m.obj = path;
		this.mHandler.sendMessage(m);
	}
	/**
	 * For example, code 3026 passes true and lists two items; code 3023 passes false and adds a
	 * third screenshot item.
	 */
	private void showPhotoDialog(boolean isfull ) {
		String[] items = null;
		if (isfull){
			 items = new String[]{
					 mContext.getString(YxTool.getResId(mContext, "photo", "string")),
					 mContext.getString(YxTool.getResId(mContext, "choicefrompic", "string"))

			};
		}else{
			items = new String[]{
				mContext.getString(YxTool.getResId(mContext, "photo", "string")),
				mContext.getString(YxTool.getResId(mContext, "choicefrompic", "string")),
				mContext.getString(YxTool.getResId(mContext, "screenshot", "string"))
			};
		}

		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(YxTool.getResId(mContext, "extrContent", "string")))
			.setItems(items,
				(dialog, w) -> {
					dialog.dismiss();
					if (w == 0) {
						takePhoto();
					} else if (w == 1) {
						pickImageFromGallery();

					} else if ((w == 2) && (!isfull)) {
						UnityPlayer.UnitySendMessage("Global","CallbackClickScreenShotMenu",picFilePath);

					}
				}).setNegativeButton(mContext.getString(YxTool.getResId(mContext, "cancel", "string")), null).show();


	}

	private void takePhoto() {
		try {
			// save camera output to picFilePath
			Log.d("YxPhoto", "Starting camera capture, saving to: " + picFilePath);
			File photoFile = new File(picFilePath);
			photoFile.getParentFile().mkdirs(); // ensure directory exists
			// The authority must match a FileProvider declared for this package, and picFilePath
			// must lie under one of its configured paths, or getUriForFile throws and the toast is
			// shown.
			Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", photoFile);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			mContext.startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
		} catch (Exception e) {
			Toast.makeText(mContext, "无法启动相机", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void pickImageFromGallery() {
		Log.d("YxPhoto", "Opening gallery picker");
		// CATEGORY_OPENABLE limits results to URIs that the ContentResolver can open as a stream,
		// which copyUriToPrivateFile relies on.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		mContext.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Handle activity results. Pass through requestCode from caller so the host Activity can call:
	 * yxPhoto.onActivityResult(requestCode, resultCode, data);
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, picker or crop ends the flow here, and Unity gets no callback.
		if (resultCode != Activity.RESULT_OK) {
			Log.d("YxPhotoActivity", "onActivityResult: resultCode is not OK. requestCode=" + requestCode + ", resultCode=" + resultCode);
			return;
		}

		try {
			// Codes 3022 and 3025 are accepted along with the two local codes and always take the
			// returned-Intent branch.
			if (requestCode == 3022 || requestCode == 3025 || requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_PICK_IMAGE) {
				Uri sourceUri = null;

				// The camera writes to picFilePath and may return no Intent. If picFilePath is
				// empty, a camera result falls through to the Intent branch instead.
				if (requestCode == REQUEST_CODE_CAMERA && !TextUtils.isEmpty(picFilePath)) {
					// Camera may not return an Intent; use the known picFilePath
					File photoFile = new File(picFilePath);
					// A missing file is only logged; the crop is still started with its URI.
					if (!photoFile.exists()) {
						Log.w("YxPhotoActivity", "Camera captured file does not exist: " + picFilePath);
					}
					sourceUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", photoFile);
					Log.d("YxPhotoActivity", "onActivityResult: camera sourceUri = " + sourceUri);
				} else {
					// Otherwise take the image from the returned Intent
					if (data != null && data.getData() != null) {
						sourceUri = data.getData();
						Log.d("YxPhotoActivity", "onActivityResult: picked image URI = " + sourceUri);
						// copy to private file
						String copied = copyUriToPrivateFile(sourceUri, mContext.getFilesDir());
						if (copied != null) {
							File copiedFile = new File(copied);
							sourceUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", copiedFile);
							Log.d("YxPhotoActivity", "onActivityResult: copied to private file, new URI = " + sourceUri);
						} else {
							Log.w("YxPhotoActivity", "Failed to copy URI to private file");
						}
					} else {
						Log.w("YxPhotoActivity", "onActivityResult: data or data.getData() is null for non-camera request");
					}
				}

				if (sourceUri != null) {
					// The file name is fixed, so each crop overwrites the previous one, and the
					// 3024 branch reads this same name.
					File croppedFile = new File(mContext.getFilesDir(), "cropped_image.jpg");
					Uri outputUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", croppedFile);

					Log.d("YxPhotoActivity", "onActivityResult: crop outputUri = " + outputUri);

					// Use the requested size if provided by Unity/caller, fallback to 400 if invalid
					int cropWidth = mWidth > 0 ? mWidth : 400;
					int cropHeight = mHieght > 0 ? mHieght : 400;
					// Use the provided CropImageIntentBuilder to create the crop intent
					CropImageIntentBuilder cropIntentBuilder = new CropImageIntentBuilder(cropWidth, cropHeight, outputUri);
					// use setSourceImage which accepts a Uri
					cropIntentBuilder.setSourceImage(sourceUri);

					Log.d("YxPhotoActivity", "onActivityResult: starting crop activity with size " + cropWidth + "x" + cropHeight);
					// The crop result returns here with requestCode 3024 and is handled by the
					// next branch.
					mContext.startActivityForResult(cropIntentBuilder.getIntent(mContext), 3024);
				} else {
					Log.e("YxPhotoActivity", "onActivityResult: sourceUri is null, cannot start crop");
				}

			} else if (requestCode == 3024) {
				// Cropped result
				File croppedFile = new File(mContext.getFilesDir(), "cropped_image.jpg");
				// Unity gets a callback only if the file is present; otherwise the outcome is only
				// logged.
				if (croppedFile.exists()) {
					Log.d("YxPhotoActivity", "Cropped image exists at: " + croppedFile.getAbsolutePath());
					// send absolute path to Unity
					sendResultToUnity(croppedFile.getAbsolutePath());
				} else {
					Log.w("YxPhotoActivity", "Cropped image NOT found at: " + croppedFile.getAbsolutePath());
				}
			} else {
				Log.d("YxPhotoActivity", "onActivityResult: unhandled requestCode = " + requestCode);
			}
		} catch (Exception e) {
			Log.e("YxPhotoActivity", "Exception in onActivityResult", e);
			Toast.makeText(mContext, "处理图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Streams the content in 1 KB chunks to a fixed file name, overwriting the previous pick. It
	 * returns the absolute path, or null on an IOException; both streams are closed in finally.
	 */
	private String copyUriToPrivateFile(Uri uri, File filesDir) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mContext.getContentResolver().openInputStream(uri);
			File outFile = new File(filesDir, "picked_image.jpg");
			out = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return outFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignore) {
			}
		}
	}

    /**
     * The target is always the Unity object Global and its method CallbackLocalImgPath.
     */
    private void sendResultToUnity(String path) {
        UnityPlayer.UnitySendMessage("Global", "CallbackLocalImgPath", path);

	}

}
