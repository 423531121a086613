/*
 * Hosts ImageInfoDialog as a dialog fragment: onCreateDialog builds it and, when path is set,
 * loads the image with Glide into an ImageLoadTarget. onActivityResult handles request code 5 by
 * saving the dialog's bitmap to the returned Uri with saveBitmap, keeping the progress bar visible
 * until the save's callback hides it. saveBitmap also works on its own to write any bitmap to a
 * Uri in the background.
 */
package app.imageinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.aluaide.core.R;
import com.android.aluaide.core.util.ThreadSupport;
import com.bumptech.glide.Glide;

public class ImageInfoDialogFragment extends AppCompatDialogFragment {

  public ImageInfoDialog infoDialog;
  public String path;
  public AppCompatActivity activity;


  public ImageInfoDialogFragment() {
  }

  public ImageInfoDialogFragment(AppCompatActivity activity) {
    this.activity = activity;
  }

  public static void saveBitmap(final Bitmap bitmap, final Uri uri, final Activity activity, final Runnable callback) {
    // Each save gets its own ThreadSupport, which the task also uses to post its result runnables.
    final ThreadSupport support = new ThreadSupport();
    support.setRunnable(new SaveBitmapTask(activity,
        uri,
        support,
        bitmap,
        callback));
    support.start();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A canceled or failed result returns early, so nothing is written.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    switch (requestCode) {
      // Only request code 5 is handled, and only when an Intent came back and the dialog holds a
      // bitmap; otherwise nothing happens.
      case 5:
        if (data != null) {
          if (infoDialog.bitmap != null) {
            infoDialog.progressBar.show();
            saveBitmap(infoDialog.bitmap,
                data.getData(),
                activity,
                new Runnable() {
                  @Override
                  public void run() {
                    // Runs after the save finished or failed, ending the progress shown just
                    // before saveBitmap.
                    infoDialog.progressBar.hide();
                  }
                });
          }
        }
        break;


      default:
        break;
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    infoDialog = new ImageInfoDialog(this, R.style.Theme_MaterialComponents_NoActionBar);
    if (path != null) {
      infoDialog.imagePath = path;
      // ImageLoadTarget receives the decoded bitmap; without a path the image view stays empty and
      // bitmap stays null.
      Glide.with(infoDialog.activity).asBitmap().load(path).into(new ImageLoadTarget(infoDialog, infoDialog.imageView));
    }

    return infoDialog.create();
  }
}
