/*
 * Final step of the info action: builds a text from the image path, the precomputed size and MD5,
 * and the bitmap's pixel resolution, shows it in a Material alert dialog, then hides the progress
 * bar that InfoClickListener showed. It reads dialog.bitmap and dialog.activity, so both must
 * still be set when it runs.
 */
package app.imageinfo;

import com.android.aluaide.core.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ImageInfoRunnable implements Runnable {
	public final ImageInfoDialog dialog;

	public final String fileSize;
	public final String md5;

	public ImageInfoRunnable(ImageInfoDialog dialog, String fileSize, String md5) {
		this.dialog = dialog;
		this.fileSize = fileSize;
		this.md5 = md5;
	}

	@Override
	public final void run() {
		ImageInfoDialog dialog = this.dialog;
		String fileSize = this.fileSize;
		String md5 = this.md5;

		int width = dialog.bitmap.getWidth();
		int height = dialog.bitmap.getHeight();
		// A bitmap 1080 pixels wide and 720 high gives "1080x720".
		String resolution = String.format(
				"%dx%d",
				width,
				height
		);
		String info =
				dialog.activity.getString(R.string.image_info,
						dialog.imagePath,
						fileSize,
						resolution,
						md5);
		new MaterialAlertDialogBuilder(dialog.activity)
				.setTitle(R.string.title_image_info)
				.setMessage(info)
				.setPositiveButton(android.R.string.ok, null)
				.show();

		dialog.progressBar.hide();
	}
}
