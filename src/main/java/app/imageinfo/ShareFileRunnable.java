/*
 * Shares the image file that PrepareFileTask wrote, on the main thread.
 */
package app.imageinfo;

import com.android.aluaide.core.util.IntentFactory;

import java.io.File;

public final class ShareFileRunnable implements Runnable {
	public final ImageInfoDialog dialog;
	public final File file;

	public ShareFileRunnable(ImageInfoDialog dialog, File file) {
		this.dialog = dialog;
		this.file = file;
	}

	@Override
	public final void run() {
		dialog.progressBar.hide();
		if (file != null) dialog.fragment.startActivity(IntentFactory.createShareIntent(dialog.activity, file));
	}
}
