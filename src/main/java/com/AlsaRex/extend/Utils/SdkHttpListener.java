package com.AlsaRex.extend.Utils;

/**
 * Receives the answer of an HTTP post.
 */
public interface SdkHttpListener {

	void onResponse(String response);

	/** The post failed or brought no body. */
	void onCancelled();
}
