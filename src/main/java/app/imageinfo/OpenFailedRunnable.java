/*
 * Tells that the picked document could not be opened for writing.
 */
package app.imageinfo;

import android.app.Activity;
import android.widget.Toast;

import com.android.aluaide.core.R;

public final class OpenFailedRunnable implements Runnable {
	public final Activity activity;

	public OpenFailedRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, R.string.message_open_failed, Toast.LENGTH_SHORT).show();
	}
}
