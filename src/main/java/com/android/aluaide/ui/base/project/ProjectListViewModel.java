/*
 * Holds the project list in LiveData, loading it once from ProjectList.listProjects() when the
 * ViewModel is created.
 */
package com.android.aluaide.ui.base.project;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.project.ProjectList;

import java.util.List;

public class ProjectListViewModel extends ViewModel {
    private MutableLiveData<List<ProjectInfo>> projects = new MutableLiveData<>();

    public ProjectListViewModel() {
        super();

        projects.setValue(ProjectList.listProjects());
    }

    /**
     * Returns the mutable holder itself, so callers can push a refreshed list that every observer
     * then receives.
     */
    public MutableLiveData<List<ProjectInfo>> getProjects() {
        return projects;
    }

}
