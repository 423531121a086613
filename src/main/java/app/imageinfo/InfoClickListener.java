/*
 * Starts the info action: shows the dialog's progress bar, then runs FileInfoTask on a new
 * ThreadSupport created and started for each click.
 */
package app.imageinfo;

import android.view.View;

import com.android.aluaide.core.util.ThreadSupport;

public final class InfoClickListener implements View.OnClickListener {
	public final ImageInfoDialog dialog;

	public InfoClickListener(ImageInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
    ImageInfoDialog dialog = this.dialog;
    ThreadSupport support = new ThreadSupport();
		dialog.progressBar.show();
		support.setRunnable(new FileInfoTask(dialog));
		support.start();
	}
}
