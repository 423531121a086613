/*
 * Shows the UI templates in a two-column single-choice grid and returns the one tapped to its
 * caller. createIntent packs the currently chosen index. onCreate builds the template list from
 * resources, binds it to a TemplateAdapter and pre-selects that index. A tap finishes with
 * RESULT_OK and the extras dir and t_index, which TemplateChooserFragment reads back.
 */
package com.android.aluaide.editor.ui.activity.uiselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.BaseActivity;
import com.android.aluaide.R;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.util.ItemTouchUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class UISelectorActivity extends BaseActivity implements OnItemClickListener {

    private TemplateAdapter adapter;
    private List<UITemplate> templates=new ArrayList<>();

    /**
     * Callers must start this for a result; the index only highlights the current choice and does
     * not limit what can be picked.
     */
    public static Intent createIntent(Activity activity, int index){
        Intent intent=new Intent();
        intent.putExtra("index_key", index);
        intent.setClass(activity, UISelectorActivity.class);
        return intent;
    }

    /**
     * Builds one UITemplate per name in ui_templates, pairing it by position with ui_templates_dir
     * and the images array. For example, the fourth name takes the drawer image and the fourth
     * dir. All three must list templates in the same order. dirs and images need at least as many
     * entries as names, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private void loadTemplates() {
        int[] images = new int[]{
                R.drawable.ic_uivt_view_basic,
                R.drawable.ic_uivt_view_empty,
                R.drawable.ic_uivt_view_custom,
                R.drawable.ic_uivt_view_drawer,
                R.drawable.ic_uivt_view_bottombar,
                R.drawable.ic_uivt_view_tabbar
        };

        String[] names = getResources().getStringArray(R.array.ui_templates);
        String[] dirs = getResources().getStringArray(R.array.ui_templates_dir);
        int i = 0;
        for (String name : names) {
            UITemplate template = new UITemplate();
            template.setName(name);
            template.setPreViewImageResources(images[i]);
            template.setDir(dirs[i]);
            templates.add(template);
            i++;
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        adapter = new TemplateAdapter(templates);
        ItemTouchUtil.attach(recyclerView, null, null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Returns the tapped template's dir and position; the caller treats t_index as an index
        // into its own copy of ui_templates.
        UITemplate template=templates.get(position);
        Intent intent=new Intent();
        intent.putExtra("dir",template.getDir());
        intent.putExtra("t_index",position);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_selector);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // loadTemplates runs first so the list is filled before the adapter is created over it and
        // before the preselection reads from it.
        loadTemplates();
        setupRecyclerView();
        // Defaults to the first template when no index extra was supplied.
        int index=getIntent().getIntExtra("index_key",0);
        if(templates.size()>index){
            UITemplate template=templates.get(index);
            adapter.setSelectedItems(DataUtil.asList(template));
        }
    }
}
