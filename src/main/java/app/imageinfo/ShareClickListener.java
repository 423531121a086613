/*
 * Starts the share action: shows the dialog's progress bar, then runs PrepareFileTask on a new
 * ThreadSupport created and started for each click.
 */
package app.imageinfo;

import android.view.View;

import com.android.aluaide.core.util.ThreadSupport;

public final class ShareClickListener implements View.OnClickListener {
	public final ImageInfoDialog dialog;

	public ShareClickListener(ImageInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		ImageInfoDialog dialog = this.dialog;

		ThreadSupport support = new ThreadSupport();
		dialog.progressBar.show();

		support.setRunnable(new PrepareFileTask(dialog));
		support.start();
	}
}
