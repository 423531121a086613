/*
 * Loads a page's images by the names its config uses.
 */
package com.android.aluaide.core.loader;

import android.widget.ImageView;

public interface Loader {
    void loadImage(ImageView view, String name);
}
