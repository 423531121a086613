/*
 * Tells why saving the image failed.
 */
package app.imageinfo;

import android.app.Activity;
import android.widget.Toast;

/**
 * Only the exception is passed in, and the toast text comes from it alone.
 */
public final class SaveErrorRunnable implements Runnable {
	public final Activity activity;
	public final Exception error;

	public SaveErrorRunnable(Activity activity, Exception error) {
		this.activity = activity;
		this.error = error;
	}

	@Override
	public final void run() {
		// toString gives the exception's class name, followed by ": " and its message when the
		// message is not null, so the toast always names the class.
		Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
	}
}
