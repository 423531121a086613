/*
 * Keeps one page's view configuration and the file it is stored in. saveConfig publishes the new
 * ViewConfig to observers, then writes it as Gson JSON to that file. setFile must be called before
 * saveConfig so file holds the target to write to.
 */
package com.android.aluaide.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.project.ProjectPageInfo;
import com.google.gson.Gson;

import java.io.File;

public class ProjectPageViewModel extends ViewModel {
    private MutableLiveData<ViewConfig> config=new MutableLiveData<>();
    private MutableLiveData<File> file=new MutableLiveData<>();
    private MutableLiveData<ProjectPageInfo> pageInfo=new MutableLiveData<>();

    public MutableLiveData<ProjectPageInfo> getPageInfo() {
        return pageInfo;
    }

    public MutableLiveData<ViewConfig> getConfig() {
        return config;
    }

    public void setFile(File file){
        this.file.setValue(file);
    }

    public void setPageInfo(ProjectPageInfo pageInfo) {
        this.pageInfo.setValue(pageInfo);
    }

    public void saveConfig(ViewConfig viewConfig){
        config.setValue(viewConfig);
        // Observers have already been notified before this write runs.
        FileUtil.write(file.getValue(), new Gson().toJson(viewConfig));
    }
}
