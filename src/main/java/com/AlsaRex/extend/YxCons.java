package com.AlsaRex.extend;

import android.content.Context;

import java.io.File;

/**
 * Values shared by the plug-in and the game.
 */
public class YxCons {

	public static String STR_PROJ_NAME = "";
	/** Ends with "/": file names are appended to it directly. */
	public static String STR_GAME_PATH = "";
	public static String baseUrl = "";
	public static boolean isOnDebug = false;

	/**
	 * The game's folder: STR_PROJ_NAME under the external files dir, or under the files dir when
	 * there is no external storage.
	 */
	public static void ResetPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		STR_GAME_PATH = dir.getAbsolutePath() + "/" + STR_PROJ_NAME + "/";
	}
}
