/*
 * Static helpers shared across the plugin: resource lookup by name, logging to logcat and a debug
 * file, string and JSON conversion, MD5 hex digests, messages to Unity through UnitySendMessage,
 * and HTTP POST wrappers. The SdkHttpTask-based doPost overloads create and run the task on the UI
 * thread, posting through runOnUiThread when called from another thread. doPostOkHttp sends a form
 * POST asynchronously with OkHttp and reports to an SdkHttpListener. The static context, set by
 * setDeftContext or lazily by getDftResId, is shared by all calls. It decides how the JSONObject
 * doPost reaches the UI thread. showDialog and showProgress run a Looper on the calling thread and
 * block it.
 */
package com.AlsaRex.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.AlsaRex.extend.Utils.SdkHttpListener;
import com.AlsaRex.extend.Utils.SdkHttpTask;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YxTool {

	public static final String RES_TYPE_LAYOUT = "layout";
	public static final String RES_TYPE_ID = "id";
	public static final String RES_TYPE_IMAGE = "drawable";
	public static final String RES_TYPE_STRING = "string";
	private static final String TAG = "YxTool";

	/**
	 * Filled by setDeftContext, or on the first getDftResId call with the application context. Its
	 * class package names the resource package in getDftResId. doPost posts through it only when
	 * it is an Activity.
	 */
	private static Context context;

	public static void setDeftContext(Context context) {
		YxTool.context = context;
	}

	/**
	 * Class.forName loads and initializes AsyncTask while running on the main thread, so any
	 * static setup it does at class initialization happens on that thread rather than on a worker.
	 */
	public YxTool() {
		Looper mainLooper = Looper.getMainLooper();
		new Handler(mainLooper).post(new Runnable() {
			@Override
			public void run() {
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * readLine strips line endings, so lines are joined with no separator: "a\nb" becomes "ab".
	 * The stream is decoded with the platform default charset and is always closed. On an
	 * IOException, the text read so far is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Looper.prepare throws if the calling thread already has a Looper, so this must run on a
	 * worker thread without one. Looper.loop then blocks that thread from here on.
	 */
	public static void showDialog(AlertDialog.Builder builder, Activity act, String title, String content, int icon) {
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("OK", null);
		Looper.prepare();
		builder.show();
		Looper.loop();

	}

	/**
	 * Every call writes to logcat, where a null msg appears as "null". Only a non-null msg with
	 * YxCons.isOnDebug set is also appended to Java.yxlog. Because the path is built by plain
	 * concatenation, STR_GAME_PATH must end with a separator for the file to land inside the
	 * folder it creates.
	 */
	public static void log(final String TAG, Object msg) {
		Log.e(TAG, String.valueOf(msg));

		if (null == msg)
			return;
		if (!YxCons.isOnDebug)
			return;
		try {
			File folder = new File(YxCons.STR_GAME_PATH);
			if (!folder.exists())
				folder.mkdirs();

			File logFile = new File(YxCons.STR_GAME_PATH + "Java.yxlog");
			FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
			String msgdesc = getCurrTime() + ": " + TAG + ": " + msg + '\n';
			fileOutputStream.write(msgdesc.getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getCurrTime() {
		// A new formatter per call uses the default locale and time zone, giving values like
		// "2000-01-31 13:05:09" in getCurrTime and "2000-01-31" in getCurrDate.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	public static String getCurrDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	public static void logLaunchApp() {
		// The tag is empty, so only the message marks an app launch in the log.
		log("", "\n\nLaunch application.\n");
	}

	public static void chmod(String permission, String path) {
		try {
			// Runtime.exec splits this string on whitespace, so a path containing spaces becomes
			// several arguments. The process is not waited for, and its exit status is ignored.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static ProgressDialog showProgress(ProgressDialog dlg, final DialogInterface.OnCancelListener cancelListener, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {

		try {
			// Same Looper rule as showDialog; the calling thread is blocked in loop() and the
			// return runs only after the loop ends.
			Looper.prepare();
			dlg.setTitle(title);
			dlg.setMessage(message);
			dlg.setIndeterminate(indeterminate);
			dlg.setCancelable(cancelable);
			dlg.setOnCancelListener(cancelListener);
			dlg.show();
			Looper.loop();
		} catch (Exception e) {
			// An exception here, such as Looper.prepare on a thread that already has a Looper, is
			// only logged, and the dialog is returned at once.
			log("showProgress ERROR", e.getMessage());
		}
		return dlg;
	}

	/**
	 * Example: "a=1&b=x=y" with split "&" gives {a:"1", b:"x=y"}. The value is everything after
	 * the first '='. split takes a regex, so "|" needs escaping. A pair without '=' is skipped.
	 */
	public static JSONObject string2JSON(String str, String split) {
		JSONObject json = new JSONObject();
		try {

			String[] arrStr = str.split(split);
			for (int i = 0; i < arrStr.length; i++) {
				if (!arrStr[i].contains("="))
					continue;
				String[] arrKeyValue = arrStr[i].split("=");
				String strKey = arrKeyValue[0];
				// The value is taken by substring after the key, so extra '=' signs stay in it.
				// "a=" gives key "a" with value "". An exception, for example from a pair made
				// only of '=', stops parsing and returns the pairs collected so far.
				String strValue = arrStr[i].substring(strKey.length() + 1);
				json.put(strKey, strValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String MD5(String sourceStr) {
		MessageDigest messageDigest = null;
		try {
			// If no MD5 provider exists, the method returns an empty string instead of a hash.
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		char[] chars = sourceStr.toCharArray();
		byte[] byteArray = new byte[chars.length];

		for (int i = 0; i < chars.length; i++) {
			byteArray[i] = (byte) chars[i];
		}
		// The digest covers the string's bytes in the platform default charset.
		byte[] md5Bytes = messageDigest.digest(sourceStr.getBytes());
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns each signed byte into 0..255. Padding keeps two hex digits
			// per byte, so 10 becomes "0a" and the result is always 32 characters.
			int val = md5Bytes[i] & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * The resource is looked up by name in the package of the context object's class, which may
	 * differ from the application package. getIdentifier returns 0 when nothing matches.
	 */
	public static int getResId(Context context, String srcId, String type) {
		String className = context.getClass().getPackage().getName();
		Resources resources = context.getResources();
		return resources.getIdentifier(srcId, type, className);
	}

	/**
	 * The package name comes from the cached static context, but the Resources come from
	 * deftcontext. Only the first call sets the cache, if setDeftContext has not already done so.
	 */
	public static int getDftResId(Context deftcontext, String srcId, String type) {
		if (YxTool.context == null) {
			YxTool.context = deftcontext.getApplicationContext();
		}

		String className = YxTool.context.getClass().getPackage().getName();
		Resources resources = deftcontext.getResources();
		return resources.getIdentifier(srcId, type, className);
	}

	public static String getMeid(Context context) {

		return "";
	}

	/**
	 * 将val发送给游戏的DoChkBusi
	 */
	public static void doChkBusi(String val) {
		log("YxTool", "[doChkBusi] Call game. val: " + val);
		UnityPlayer.UnitySendMessage("Global", "DoChkBusi", val);
	}

	public static Intent bldViewItt(String url) {
		// 构建一个行为为VIEW的Intent
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		return it;
	}

	/**
	 * Placeholders are lower-cased from the default Locale. For example, "x/%lang%_%region%" under
	 * en_US becomes "x/en_us", and a locale with no country leaves the region empty.
	 */
	public static String replaceLangRegion(String str) {
		String result = str;
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale language = Locale.getDefault();
			String strLang = language.getLanguage().toLowerCase();
			String strRegion = language.getCountry().toLowerCase();
			result = str.replace("%lang%", strLang).replace("%region%", strRegion);
		}
		return result;
	}

	/**
	 * Always targets Unity's Global.MsgFromPlat; a failure is only logged.
	 */
	public static void sendPayMsgToGame(String msg) {
		try {
			String gameObj = "Global";
			String funcName = "MsgFromPlat";
			sendMsgToGame(gameObj, funcName, msg);
		} catch (Exception e) {
			log("sendPayMsgToGame", e.getMessage());
		}

	}

	public static void sendMsgToGame(String gameObj, String funcName, JSONObject json) {
		String msg = json.toString();
		sendMsgToGame(gameObj, funcName, msg);
	}

	public static void sendMsgToGame(String gameObj, String funcName, String msg) {
		UnityPlayer.UnitySendMessage(gameObj, funcName, msg);

	}

	/**
	 * 服务器联网的http post方法
	 */
	public static void doPost(final Activity context, final SdkHttpListener listener, final ArrayList<NameValuePair> keyValueArray, final String url) {
		// Off the UI thread, the task is posted through runOnUiThread, so this method returns
		// before the request starts.
		boolean onUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();// 是主线程
		log("doPost onUiThread", onUiThread);

		if (onUiThread) {
			SdkHttpTask task = new SdkHttpTask(context);
			task.doPost(listener, keyValueArray, url);
		} else {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SdkHttpTask task = new SdkHttpTask(context);
					task.doPost(listener, keyValueArray, url);
				}
			});
		}
	}

	/**
	 * Each top-level JSON key becomes a form field. If getString fails, no request is sent and the
	 * listener is never called. A new OkHttpClient is built on every call.
	 */
	static public void doPostOkHttp(Context context, final SdkHttpListener listener, JSONObject json, String url, String session) {
		Log.e(TAG,"1111111111111"+json.toString()+" "+url);

		try {
			FormBody.Builder builder = new FormBody.Builder();

			Iterator<String> keys = json.keys();
			while (keys.hasNext()){
				String key = keys.next();
				String value = json.getString(key);
				Log.e(TAG,"builder "+key+" "+value);
				builder.add(key, value);
			}
			Request request = new Request.Builder().post(builder.build()).addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("Charset", "UTF-8").url(url).build();

			OkHttpClient client = new OkHttpClient();

			Log.e(TAG,"222222222222"+builder);
			Log.e(TAG,"222222222222"+request.toString());
            Callback callback = new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					// OkHttp calls this on its own worker thread; a network failure is reported to
					// the listener as onCancelled.
					Log.e(TAG,  "onFailure 55555555 " + e.getMessage());
					e.printStackTrace();
					if (null != listener) {
						listener.onCancelled();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The whole body is read as text and passed on whatever the HTTP status is, on
					// OkHttp's worker thread rather than the UI thread.
					String str = response.body().string();
					Log.e(TAG,  "onResponse 333333333333 " + str);
					if (null != listener) {
						Log.e(TAG,  " onResponse 44444444444444 " + str);
						listener.onResponse(str);
					}
				}
			};
			client.newCall(request).enqueue(callback);
			Log.e(TAG,"333333333333");
		} catch (Exception e) {
			Log.e(TAG,"66666666666666 " +e.getMessage());
			e.printStackTrace();
		}
	}

	public static void doPost(Context mcontext, final SdkHttpListener listener, JSONObject strReqData, String strUrl, String strCookie) {
		// From a worker thread, the request moves to the UI thread only when the static context is
		// an Activity. Otherwise the task is created and run directly on the calling thread.
		boolean onUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();// 是主线程

		if (onUiThread) {
			log("doPost onUiThread", onUiThread);

			SdkHttpTask task = new SdkHttpTask(mcontext);
			task.doPost(listener, strReqData, strUrl, strCookie);
		} else {
			if (context != null && context instanceof Activity){
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SdkHttpTask task = new SdkHttpTask(mcontext);
						task.doPost(listener, strReqData, strUrl, strCookie);
					}
				});
			}else {
				log("doPost onUiThread", onUiThread);
				SdkHttpTask task = new SdkHttpTask(mcontext);
				task.doPost(listener, strReqData, strUrl, strCookie);
			}

		}
	}

	/**
	 * 服务器联网的http post方法
	 */
	public static void doPost(final Activity context, final SdkHttpListener listener, final String strReqData, final String url, final String strCookie) {
		// Same thread routing as the NameValuePair overload, but it sends a raw string body with a
		// cookie value.
		boolean onUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();// 是主线程
		log("doPost onUiThread", onUiThread);

		if (onUiThread) {
			SdkHttpTask task = new SdkHttpTask(context);
			task.doPost(listener, strReqData, url, strCookie);
		} else {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SdkHttpTask task = new SdkHttpTask(context);
					task.doPost(listener, strReqData, url, strCookie);
				}
			});
		}

	}

	/**
	 * 将JSON对象转换为键值对列表
	 * 
	 * @param jsonReqData包含请求参数的json
	 * @return 键值对列表
	 */
	public static ArrayList<NameValuePair> GetKeyValue(JSONObject jsonReqData, String strSessionId) {
		// Each top-level JSON key becomes one pair and is also logged. If reading a value fails,
		// the pairs built so far are kept.
		ArrayList<NameValuePair> keyValueArray = new ArrayList<NameValuePair>();
		try {
			Iterator<String> jsonKeys = jsonReqData.keys();
			while (jsonKeys.hasNext()) {
				String strKey = jsonKeys.next();
				String strValue = jsonReqData.getString(strKey);
				keyValueArray.add(new BasicNameValuePair(strKey, strValue));
				log(strKey, strValue);
			}
		} catch (Exception e) {
			log("SendAndWaitResponse ERROR1", e.getMessage());
		}

		// A non-empty session id is appended last as a pair named "Cookie", after all JSON pairs.
		if (!TextUtils.isEmpty(strSessionId)) {
			keyValueArray.add(new BasicNameValuePair("Cookie", strSessionId));
		}

		return keyValueArray;
	}

	public static String GetResponse(HttpResponse httpResponse) {
		// Returns null when the response, its entity or its content is missing, or when reading
		// fails. Otherwise the body is read through convertStreamToString, so line breaks are
		// dropped.
		String strResult = null;
		if (null != httpResponse) {
			log("GetResponse", "||st=" + httpResponse.getStatusLine().getStatusCode());
			HttpEntity httpEntity = httpResponse.getEntity();
			if (null != httpEntity) {

				try {
					InputStream is = httpEntity.getContent();
					if (null != is) {
						strResult = convertStreamToString(is);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return strResult;
	}

}
