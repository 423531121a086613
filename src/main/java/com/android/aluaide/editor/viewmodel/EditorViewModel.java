/*
 * Holds editor state shared by an activity and its fragments: the open file list, a path array,
 * the page name and the current project, each as observable LiveData. Fragments that get it
 * through the activity's ViewModelProvider, as NewPageDialogFragment does, read the same
 * instances. The setters use setValue, so they must run on the main thread.
 */
package com.android.aluaide.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.aluaide.editor.bean.FileBean;
import com.android.aluaide.project.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class EditorViewModel extends ViewModel {
    private final MutableLiveData<String[]> paths = new MutableLiveData<>();
    /**
     * Starts with an empty list rather than null, so the first value observers of files get is a
     * list; the other fields stay null until set.
     */
    private final MutableLiveData<List<FileBean>> files = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<String> pageName = new MutableLiveData<>();
    private final MutableLiveData<ProjectInfo> project = new MutableLiveData<>();

    public MutableLiveData<List<FileBean>> getFiles() {
        return files;
    }

    public MutableLiveData<String[]> getPaths() {
        return paths;
    }

    public MutableLiveData<ProjectInfo> getProject() {
        return this.project;
    }

    public MutableLiveData<String> getPageName() {
        return pageName;
    }

    public void setPaths(String[] paths) {
        this.paths.setValue(paths);
    }

    public void setPageName(String pageName) {
        this.pageName.setValue(pageName);
    }

    public void setProject(ProjectInfo project) {
        this.project.setValue(project);
    }
}
