/*
 * The image viewer's save button: asks where to save (request code 5, answered to the fragment).
 */
package app.imageinfo;

import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

import com.android.aluaide.core.util.IntentFactory;

public final class SaveClickListener implements View.OnClickListener {
	public final ImageInfoDialog dialog;

	public SaveClickListener(ImageInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		String fileName = URLUtil.guessFileName(dialog.imagePath, null, null);
		Intent intent = IntentFactory.createSaveIntent("image/*", fileName);
		dialog.fragment.startActivityForResult(intent, 5);
	}
}
