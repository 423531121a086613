/*
 * Stand-in for hange.litefileloader: a fragment showing the loader's current folder. A tap on a
 * folder opens it; a tap on a file goes to the listener set first, so a host that sets its own
 * listener before the dialog around the list sets its default keeps its taps.
 */
package hange.litefileloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import hange.litefileloader.FileItem;
import hange.litefileloader.FileLoadListener;
import hange.litefileloader.FileLoader;
import hange.litefileloader.ui.listener.ItemClickListener;

public class FileListFragment extends Fragment {
    private final FileListAdapter adapter = new FileListAdapter(this);
    private FileLoadListener loadListener;
    private ItemClickListener fileClickListener;
    private final FileLoader fileLoader = new FileLoader(new FileLoadListener() {
        @Override
        public void onLoadStart() {
            if (loadListener != null) loadListener.onLoadStart();
        }

        @Override
        public void onLoaded(File dir, List<FileItem> items) {
            adapter.setData(items);
            if (loadListener != null) loadListener.onLoaded(dir, items);
        }

        @Override
        public void onLoadFailed(File dir) {
            if (loadListener != null) loadListener.onLoadFailed(dir);
        }
    });

    public static FileListFragment newInstance() {
        return new FileListFragment();
    }

    public FileLoader getFileLoader() {
        return fileLoader;
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    public void setLoadListener(FileLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setOnFileClickListener(ItemClickListener listener) {
        if (fileClickListener == null) fileClickListener = listener;
    }

    public void setupFileList(ItemClickListener listener) {
        setOnFileClickListener(listener);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    void onItemClick(FileListAdapter adapter, View view, FileItem item, int position) {
        if (item.getFile().isDirectory()) {
            fileLoader.setCurrentDir(item.getFile());
            return;
        }
        if (fileClickListener != null) fileClickListener.onItemClick(adapter, view, item, position);
    }
}
