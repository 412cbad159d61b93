/*
 * Shows a full-screen splash image chosen by the "id" extra and the screen width. A background
 * AsyncTask waits five seconds and then calls doFinish. Tapping the image calls doFinish right
 * away. doFinish returns RESULT_OK with status 7 to the caller.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.io.File;

/**
 * This activity displays the splash screen image and finishes after five seconds <br>
 * or as soon as the image is tapped.
 */
public final class SplashActivity extends Activity {

	/**
	 * Sleeps on a background thread, then finishes on the UI thread in onPostExecute. An AsyncTask
	 * instance can run only once, and onCreate starts it.
	 */
	AsyncTask<Void, Void, Void> waitTask = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				Thread.sleep(5000);

			} catch (InterruptedException e) {
				Logger.log(SplashActivity.class, e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			doFinish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.spalsh);

		Intent intent = getIntent();

		String splashId = intent.getStringExtra("id");

		ImageView iv = (ImageView) findViewById(R.id.splash_image);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The "id" extra must be a decimal integer string, because Integer.parseInt throws on null
		// or on non-numeric text.
		File splashF = CommonTools.getSplashFile(Integer.parseInt(splashId), metrics.widthPixels);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		opts.inDither = false;

		iv.setImageBitmap(BitmapFactory.decodeFile(splashF.getAbsolutePath(), opts));

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish();
			}
		});

		waitTask.execute();

	}

	/**
	 * Either path, timer or tap, ends here and reports RESULT_OK to the caller.
	 */
	private void doFinish() {
		Intent i = new Intent();
		// status code reporting that the data has been loaded
		i.putExtra("status", 7);
		setResult(RESULT_OK, i);
		finish();
	}

}
