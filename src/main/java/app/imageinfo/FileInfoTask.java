/*
 * Background step of the info action: reads the image file's length, formats it for display with
 * Formatter.formatFileSize, computes the file's MD5 with LuaUtil, then passes both strings to an
 * ImageInfoRunnable through support.call.
 */
package app.imageinfo;

import android.text.format.Formatter;

import com.android.aluaide.core.util.ThreadSupport;
import com.androlua.LuaUtil;

import java.io.File;

public final class FileInfoTask implements ThreadSupport.Task {
	public final ImageInfoDialog dialog;

	public FileInfoTask(ImageInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void execute(ThreadSupport support, Object[] args) {
		ImageInfoDialog dialog = this.dialog;
		File file = dialog.getFile();
		if (file == null) {
			support.call(dialog.progressBar::hide);
			return;
		}
		String fileSize = Formatter.formatFileSize(dialog.activity, file.length());
		String md5 = LuaUtil.getFileMD5(file);

		support.call(new ImageInfoRunnable(dialog, fileSize, md5));
	}
}
