/*
 * Stand-in for hange.litefileloader: lists one folder at a time (folders first, then by name),
 * never above its root, through a file filter.
 */
package hange.litefileloader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileLoader {
    private File rootDir = new File("/");
    private File currentDir = rootDir;
    private FileFilter fileFilter = file -> true;
    private final FileLoadListener listener;

    public FileLoader(FileLoadListener listener) {
        this.listener = listener;
    }

    public File getRootDir() {
        return rootDir;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    public File getCurrentDir() {
        return currentDir;
    }

    /** Opens the folder and lists it. */
    public void setCurrentDir(File dir) {
        currentDir = dir;
        refresh();
    }

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /** Goes to the parent folder unless the current one is the root. */
    public void back() {
        File parent = currentDir.getParentFile();
        if (parent != null && !currentDir.equals(rootDir)) setCurrentDir(parent);
    }

    public void refresh() {
        listener.onLoadStart();
        File[] files = currentDir.listFiles(fileFilter);
        if (files == null) {
            listener.onLoadFailed(currentDir);
            return;
        }
        Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory())
                .thenComparing(f -> f.getName().toLowerCase()));
        List<FileItem> items = new ArrayList<>();
        for (File file : files) items.add(new FileItem(file));
        listener.onLoaded(currentDir, items);
    }
}
