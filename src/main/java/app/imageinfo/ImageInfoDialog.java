/*
 * Builds a full-screen dialog that shows a zoomable image with three actions: info, save and
 * share. The constructor inflates the layout and wires each button to a listener holding this
 * builder; those listeners and their tasks read its public fields (activity, imagePath, bitmap,
 * progressBar) and call getFile, so bitmap must be set before an action runs. getFile writes the
 * bitmap once to a new image file and caches the file for later calls. show() stretches the dialog
 * window to fill the screen.
 */
package app.imageinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.android.aluaide.core.R;
import com.android.aluaide.core.util.UiUtil;

import com.android.aluaide.core.util.StorageDirs;
import com.android.aluaide.utils.BitmapUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;

public class ImageInfoDialog extends AlertDialog.Builder {
  public Activity activity;
  public String imagePath;
  public Bitmap bitmap;
  public File file;
  public ImageViewTouch imageView;

  public ContentLoadingProgressBar progressBar;

  public Fragment fragment;

  public ImageInfoDialog(@NonNull Fragment fragment, int res) {
    // The theme id is handed to the builder; requireActivity throws if the fragment is not
    // attached.
    super(fragment.requireActivity(), res);
    activity = fragment.requireActivity();
    this.fragment = fragment;
    View root = activity.getLayoutInflater().inflate(R.layout.dialog_image_info, null, false);
    setView(root);
    imageView = root.findViewById(R.id.image);

    imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

    root.findViewById(R.id.info)
        .setOnClickListener(new InfoClickListener(this));

    root.findViewById(R.id.save)
        .setOnClickListener(new SaveClickListener(this));

    root.findViewById(R.id.share)
        .setOnClickListener(new ShareClickListener(this));

    progressBar = root.findViewById(R.id.progressbar);
  }

  // Lazily writes the bitmap to a file and caches it
  public final File getFile() {
    if (file == null) {
      // With no bitmap the field stays null and null is returned, so a later call tries again once
      // bitmap is set.
      file = bitmap == null ? null : StorageDirs.uniqueCacheFile(activity);
      Bitmap bitmap = this.bitmap;
      if (bitmap != null) {
        try {
          BitmapUtil.compressToStream(bitmap, new FileOutputStream(file));
        } catch (Exception e) {
          // On an exception the partly written file is removed and null is returned; the field is
          // cleared so a later call tries again.
          if (file != null) {
            file.delete();
          }
          file = null;
          return null;
        }
      }

    }
    return file;
  }


  @Override
  public AlertDialog show() {
    AlertDialog dialog = super.show();
    Window window = dialog.getWindow();

    // Window settings are applied after super.show(), once the window exists; width and height
    // both become MATCH_PARENT so the image fills the screen.
    UiUtil.setTranslucentStatus(window);
    window.setWindowAnimations(android.R.style.Animation_Dialog);

    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

    window.setAttributes(lp);

    return dialog;
  }
}
