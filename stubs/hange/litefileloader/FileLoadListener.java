/*
 * Stand-in for hange.litefileloader: told when a folder starts loading, has loaded or failed.
 */
package hange.litefileloader;

import java.io.File;
import java.util.List;

public interface FileLoadListener {
    void onLoadStart();

    void onLoaded(File dir, List<FileItem> items);

    void onLoadFailed(File dir);
}
