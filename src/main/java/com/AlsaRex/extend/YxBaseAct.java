package com.AlsaRex.extend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base activity of the game: owns the YxPhoto that the game calls and hands it every activity
 * result.
 */
public class YxBaseAct extends Activity {

	public YxPhoto yxPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yxPhoto = new YxPhoto(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		yxPhoto.onActivityResult(requestCode, resultCode, data);
	}
}
