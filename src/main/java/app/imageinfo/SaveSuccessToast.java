/*
 * Shows a short toast confirming a saved image; SaveBitmapTask hands it to ThreadSupport.call once
 * the bitmap has been compressed into the output stream.
 */
package app.imageinfo;

import android.app.Activity;
import android.widget.Toast;

import com.android.aluaide.core.R;

public final class SaveSuccessToast implements Runnable {
	public final Activity activity;

	public SaveSuccessToast(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
	}
}
