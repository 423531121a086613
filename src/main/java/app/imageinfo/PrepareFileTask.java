/*
 * Background step of sharing: gets the dialog's image file through getFile, which may first write
 * the bitmap to disk, then hands it with the dialog to a ShareFileRunnable through support.call.
 */
package app.imageinfo;

import com.android.aluaide.core.util.ThreadSupport;

import java.io.File;

public final class PrepareFileTask implements ThreadSupport.Task {
	public final ImageInfoDialog dialog;

	public PrepareFileTask(ImageInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void execute(ThreadSupport support, Object[] args) {
		ImageInfoDialog dialog = this.dialog;
		File file = dialog.getFile();
		support.call(new ShareFileRunnable(dialog, file));
	}
}
