package com.AlsaRex.extend.Utils;

import android.content.Context;
import android.os.AsyncTask;

import com.AlsaRex.extend.YxTool;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Posts a URL-encoded form in the background and hands the answer to the listener on the UI
 * thread. Start it from the UI thread.
 */
public class SdkHttpTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SdkHttpTask";

	private SdkHttpListener mListener;
	private ArrayList<NameValuePair> mKeyValueArray;
	private String mUrl;

	/** The post itself needs no context. */
	public SdkHttpTask(Context context) {
	}

	public void doPost(SdkHttpListener listener, ArrayList<NameValuePair> keyValueArray, String url) {
		mListener = listener;
		mKeyValueArray = keyValueArray;
		mUrl = url;
		execute();
	}

	public void doPost(SdkHttpListener listener, JSONObject reqData, String url, String cookie) {
		doPost(listener, YxTool.GetKeyValue(reqData, cookie), url);
	}

	/** reqData is "k=v&k=v". */
	public void doPost(SdkHttpListener listener, String reqData, String url, String cookie) {
		doPost(listener, YxTool.string2JSON(reqData, "&"), url, cookie);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// Android's own connection carries the post: Apache's client needs TLS classes that
			// clash with the org.apache.http classes which the platform still holds.
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			HttpEntity form = new UrlEncodedFormEntity(mKeyValueArray, "UTF-8");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", form.getContentType().getValue());
			try (OutputStream out = connection.getOutputStream()) {
				form.writeTo(out);
			}
			int status = connection.getResponseCode();
			HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
			response.setEntity(new InputStreamEntity(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
			return YxTool.GetResponse(response);
		} catch (Exception e) {
			YxTool.log(TAG, "doPost " + mUrl + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mListener == null) {
			return;
		}
		if (result == null) {
			mListener.onCancelled();
		} else {
			mListener.onResponse(result);
		}
	}
}
