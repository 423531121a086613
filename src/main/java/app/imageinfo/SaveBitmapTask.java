/*
 * Writes a bitmap to a chosen content Uri in the background. It opens an output stream through the
 * activity's ContentResolver, compresses the bitmap into it, and reports success or an error
 * through runnables given to the held ThreadSupport; on an exception it deletes the document at
 * the Uri. The optional callback runs afterwards in every outcome, which ImageInfoDialogFragment
 * uses to hide its progress bar.
 */
package app.imageinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.android.aluaide.core.util.ThreadSupport;

import com.android.aluaide.utils.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Objects;

public final class SaveBitmapTask implements ThreadSupport.Task {
	public final Activity activity;

	public final Uri uri;

	public final ThreadSupport support;

	public final Bitmap bitmap;

	public final Runnable callback;

	public SaveBitmapTask(Activity activity, Uri uri, ThreadSupport support, Bitmap bitmap, Runnable callback) {
		this.activity = activity;
		this.uri = uri;
		this.support = support;
		this.bitmap = bitmap;
		this.callback = callback;
	}

	@Override
	public final void execute(ThreadSupport thread, Object[] args) {
		Activity activity = this.activity;
		Uri uri = this.uri;
		ThreadSupport support = this.support;
		Bitmap bitmap = this.bitmap;
		Runnable callback = this.callback;

		try {
			OutputStream os = activity
					.getContentResolver()
					.openOutputStream(Objects.requireNonNull(uri));

			if (os == null) {
				support.call(new OpenFailedRunnable(activity));
				DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
				if (callback != null) {
					thread.call(callback);
				}
				return;
			}

			try {
				BitmapUtil.compressToStream(bitmap, os);
			} finally {
				os.close();
			}
			support.call(new SaveSuccessToast(activity));
		} catch (Exception e) {
			support.call(new SaveErrorRunnable(activity, e));
			e.printStackTrace();

			// deleteDocument declares FileNotFoundException, so this cleanup inside the catch
			// needs its own handler; a missing document is only logged.
			try {
				DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
		}

		// Reached after both success and failure, so the callback always ends the operation for
		// the caller.
		if (callback != null) {
			thread.call(callback);
		}
	}
}
