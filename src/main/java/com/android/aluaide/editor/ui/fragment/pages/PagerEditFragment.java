/*
 * The page's pager pages (view.json viewPager.pages): add, edit or delete a page's title and
 * address; each change is saved.
 */
package com.android.aluaide.editor.ui.fragment.pages;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.editor.viewmodel.ProjectPageViewModel;
import com.android.aluaide.ui.dialog.ListDialog;
import com.android.aluaide.utils.DialogHelper;
import com.android.aluaide.util.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class PagerEditFragment extends BaseKeyFragment {
    private ProjectPageViewModel viewModel;
    private BaseQuickAdapter<ViewConfig.ViewPagerBean.PagesBean, BaseViewHolder> adapter;

    public static PagerEditFragment newInstance() {
        return new PagerEditFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the parent fragment, so this fragment reads and saves the same config object
        // as the parent and any other child using that scope.
        viewModel = new ViewModelProvider(requireParentFragment()).get(ProjectPageViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_pager_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewConfig config = viewModel.getConfig().getValue();
        ViewConfig.ViewPagerBean pager = config.getViewPager();
        // The adapter is backed by the pager's own page list, so adding to or removing from that
        // list and then calling notifyDataSetChanged is what updates the rows.
        adapter = new BaseQuickAdapter<ViewConfig.ViewPagerBean.PagesBean, BaseViewHolder>(
                R.layout.list_item_project_code_cache, pager.getPages()) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, ViewConfig.ViewPagerBean.PagesBean page) {
                holder.setText(R.id.name, page.getTitle());
                holder.setText(R.id.info, page.getUrl());
            }
        };
        // The position indexes the same list the adapter shows, so it picks the clicked page.
        adapter.setOnItemClickListener((a, v, position) -> showPageDialog(pager.getPages().get(position)));
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // Passing null makes the dialog start a new page.
        view.findViewById(R.id.add).setOnClickListener(v -> showPageDialog(null));
    }

    /** Edits the page, or a new one when page is null; an existing page can be deleted. */
    private void showPageDialog(ViewConfig.ViewPagerBean.PagesBean page) {
        // The config is fetched again each time the dialog opens, and its pager list is what the
        // delete and save paths change.
        ViewConfig config = viewModel.getConfig().getValue();
        ListDialog dialog = new ListDialog(requireActivity());
        dialog.setTitle(page == null ? R.string.page_new : R.string.edit);
        dialog.setView(R.layout.dialog_pager_page);
        EditText name = dialog.findViewById(R.id.name_edit_text);
        EditText url = dialog.findViewById(R.id.url_edit_text);
        if (page != null) {
            name.setText(page.getTitle());
            url.setText(page.getUrl());
            // Delete is offered only for an existing page: it removes that page object from the
            // list, saves the config, refreshes the rows and closes the dialog.
            DialogHelper.addDeleteButton(requireActivity(), dialog).setOnClickListener(v -> {
                config.getViewPager().getPages().remove(page);
                viewModel.saveConfig(config);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            });
        }
        // Both buttons are added with no listener; the positive button's click then goes to
        // PageSaveClickListener, which gets the page (null for a new one), both inputs, the pager
        // and the config.
        dialog.setPositiveButton(R.string.complete, null);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.getPositiveButton().setOnClickListener(new PageSaveClickListener(this, page, name,
                config.getViewPager(), url, config, dialog));
        dialog.show();
    }

    /** Saves the inputs into the page (a new one is added); an empty title keeps the dialog open. */
    public void onPageEditConfirm(ViewConfig.ViewPagerBean.PagesBean page, EditText nameInput,
                                  ViewConfig.ViewPagerBean viewPagerBean, EditText contentInput,
                                  ViewConfig viewConfig, ListDialog dialog, View view) {
        // The title is trimmed first, so one of only spaces counts as empty and the dialog stays
        // open with a notice.
        String title = nameInput.getText().toString().trim();
        if (title.isEmpty()) {
            ToastUtil.show(requireActivity(), R.string.message_input_is_empty);
            return;
        }
        // An existing page is edited in place; a new bean is appended at the end of the list, so
        // it shows as the last row. The address is trimmed and may be empty.
        ViewConfig.ViewPagerBean.PagesBean target = page != null ? page : new ViewConfig.ViewPagerBean.PagesBean();
        target.setTitle(title);
        target.setUrl(contentInput.getText().toString().trim());
        if (page == null) viewPagerBean.getPages().add(target);
        viewModel.saveConfig(viewConfig);
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returns false for every key, handling none here.
        return false;
    }
}
