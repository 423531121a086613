/*
 * Stand-in for the unpublished hange.litefileloader file-list library: one row of the list.
 */
package hange.litefileloader;

import java.io.File;

public class FileItem {
    private File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
