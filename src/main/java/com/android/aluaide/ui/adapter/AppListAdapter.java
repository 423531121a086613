/*
 * Binds each ProjectInfo to a row: the project's icon file loaded by Glide, a title joining the
 * app name and version, and the package name below it.
 */
package com.android.aluaide.ui.adapter;

import android.widget.ImageView;

import com.android.aluaide.R;
import com.android.aluaide.project.ProjectInfo;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AppListAdapter extends BaseQuickAdapter<ProjectInfo, BaseViewHolder> {

    public AppListAdapter(int layoutResId, List<ProjectInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ProjectInfo projectInfo) {
        ImageView icon = (ImageView) holder.findView(R.id.icon);
        // findView returns null when the layout has no icon view, and the image step is then
        // skipped.
        if (icon != null) {
            Glide.with(getContext())
                    .load(projectInfo.getIconFile())
                    .placeholder(R.drawable.icon)
                    .into(icon);
        }
        // For example, a name of "Demo" and a version of "1.0" produce "Demo 1.0".
        holder.setText(R.id.name, String.format("%s %s"
                , projectInfo.getAppConfig().getName()
                , projectInfo.getAppConfig().getVersionName()));
        holder.setText(R.id.info, projectInfo.getAppConfig().getPackageName());
    }
}
