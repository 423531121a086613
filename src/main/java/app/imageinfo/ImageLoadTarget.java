/*
 * Shows the loaded image and keeps its bitmap for info, save and share.
 */
package app.imageinfo;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ImageViewTarget;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public final class ImageLoadTarget extends ImageViewTarget<Bitmap> {
	public final ImageInfoDialog dialog;

	public ImageLoadTarget(ImageInfoDialog dialog, ImageViewTouch view) {
		super(view);
		this.dialog = dialog;
	}

	@Override
	protected void setResource(@Nullable Bitmap resource) {
		dialog.bitmap = resource;
		view.setImageBitmap(resource);
		dialog.progressBar.hide();
	}
}
