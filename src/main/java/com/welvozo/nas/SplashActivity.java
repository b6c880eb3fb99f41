package com.welvozo.nas;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.zyxel.zCloud.R;

/**
 * The launcher: shows the splash layout for a moment, then SplashToMainRunnable opens MainActivity.
 */
public class SplashActivity extends Activity {

	static final long SPLASH_DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new SplashToMainRunnable(this), SPLASH_DELAY);
	}
}
