package com.AlsaRex.extend;

import android.util.Base64;

public class YxBase64 {

	/** Standard Base64 on one line, so that it can stand inside a JSON string. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
