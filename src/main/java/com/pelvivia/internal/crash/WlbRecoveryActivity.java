/*
 * Shows the recovery screen after repeated early crashes. On creation it disables its launch
 * button and runs a background task that deletes the app's internal and external data directories
 * and then calls the configured reset callback. When the task ends on the main thread, the button
 * is enabled and the state text shows completion; pressing the button opens the launcher activity
 * and closes this screen. Back presses are ignored, so the screen can only be left through that
 * button.
 */
package com.pelvivia.internal.crash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivia.R;
import com.pelvivia.WlbConfigure;
import com.pelvivia.WlbRecoveryCallback;
import com.pelvivia.util.WlbFileUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbUtilities;

import java.io.File;

public class WlbRecoveryActivity extends Activity {

	private static final String TAG = WlbRecoveryActivity.class.getSimpleName();

	private Button mBtnLaunch;
	private TextView mTvState;

	public class ClearDataTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;

		public ClearDataTask(Context context) {
			// Uses the application context for the directory lookups done on the background
			// thread.
			mContext = context.getApplicationContext();
		}

		/**
		 * Walks directories depth-first and deletes only plain files; directory entries themselves
		 * remain. An exception inside one subtree is logged and ends that subtree's walk, while
		 * the caller goes on with its remaining entries.
		 */
		private void deleteFile(File file) {
			if (file == null || !file.exists()) {
				return;
			}
			WlbLogger.t(TAG).i("deleteFile: %s", file.getAbsolutePath());
			try {
				if (file.isDirectory()) {
					String[] children = file.list();
					for (String child : children) {
						deleteFile(new File(file, child));
					}
				} else {
					file.delete();
				}
			} catch (Exception e) {
				WlbLogger.t(TAG).e(e, "deleteFile error: %s", file.getAbsolutePath());
			}
		}

		private void clearAllData() {
			Context context = mContext;
			File[] files = {
				WlbFileUtils.getDataDir(context),
				WlbFileUtils.getExternalDataDir(context),
			};
			for (File file : files) {
				deleteFile(file);
			}
			// The callback runs on the background thread after the files are deleted; its
			// exceptions are logged so the task still completes.
			WlbRecoveryCallback callback = WlbConfigure.getRecoveryCallback();
			if (callback != null) {
				try {
					callback.onReset();
				} catch (Exception e) {
					WlbLogger.t(TAG).e(e, " callback.onReset error");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			clearAllData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after clearing finishes, which is why the views can be
			// updated here.
			finishRecoveryTask();
		}
	}

	private void finishRecoveryTask() {
		mBtnLaunch.setEnabled(true);
		mTvState.setText(R.string.wlb_recovery_state_complete);
	}

	private void launch() {
		WlbUtilities.startLauncherActivity(this);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlb_activity_recovery);
		mTvState = (TextView) findViewById(R.id.text_state);
		mBtnLaunch = (Button) findViewById(R.id.btn_launch);
		// Stays disabled until onPostExecute, so the app cannot be relaunched while data is still
		// being deleted.
		mBtnLaunch.setEnabled(false);
		mBtnLaunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launch();
			}
		});
		new ClearDataTask(this).execute();
	}

	@Override
	public void onBackPressed() {

	}
}
