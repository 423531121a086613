/*
 * Hosts the editor for one project page: it parses that page's view-config JSON into a
 * fragment-scoped ProjectPageViewModel and reads the project from an activity-scoped
 * EditorViewModel. It then fills a ViewPager with five fixed editor fragments and forwards key
 * events to whichever one is showing. Its options menu runs the page, switches to another page
 * directory, creates one or deletes several. Every switch goes through EditorActivity.openPage
 * with a new ProjectPageInfo. onCreate must run before setupPages and getProject, because the view
 * models are only assigned there.
 */
package com.android.aluaide.editor.ui.fragment.pages;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.aluaide.R;
import com.android.aluaide.util.ToastUtil;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.editor.ui.fragment.BaseEditorFragment;
import com.android.aluaide.editor.ui.fragment.NewPageDialogFragment;
import com.android.aluaide.editor.ui.fragment.viewedit.webco.WebControlFragment;
import com.android.aluaide.editor.viewmodel.EditorViewModel;
import com.android.aluaide.editor.viewmodel.ProjectPageViewModel;
import com.android.aluaide.project.PageLauncher;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.project.ProjectPageInfo;
import com.android.aluaide.ui.adapter.FragmentListPagerAdapter;
import com.android.aluaide.ui.dialog.CheckListDialog;
import com.androlua.LuaUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The five pager fragments are child fragments, so their lifecycle follows this fragment's
 * getChildFragmentManager.
 */
public class PageManagerFragment extends BaseEditorFragment {

  private EditorViewModel editorViewModel;
  private ProjectPageViewModel viewModel;

  private FragmentListPagerAdapter pagerAdapter;
  private ViewPager pageViewPager;
  /**
   * Set only by the one-argument constructor; a fragment recreated by the system through the
   * no-argument constructor has it null, and onCreate and onViewCreated then return early.
   */
  private ProjectPageInfo pageInfo;
  /**
   * Built in setupPages; its index order is the pager position order that onKeyEvent relies on.
   */
  private List<Fragment> pageFragments;

  public PageManagerFragment() {}

  public static PageManagerFragment newInstance(ProjectPageInfo pageInfo) {
    return new PageManagerFragment(pageInfo);
  }

  public PageManagerFragment(ProjectPageInfo pageInfo) {
    this.pageInfo = pageInfo;
  }

  @Override
  public ViewPager getViewPager() {
    return pageViewPager;
  }

  @Override
  public boolean onKeyEvent(int keyCode, KeyEvent event) {
    // Null until setupPages has run, for example when the config file is missing, so keys are left
    // unhandled.
    if (pageFragments == null) return false;
    int currentItem = pageViewPager.getCurrentItem();
    // Assumes every fragment added in setupPages is a BaseKeyFragment, since the cast would throw
    // otherwise.
    BaseKeyFragment fragment = (BaseKeyFragment) pageFragments.get(currentItem);
    if (fragment.onKeyEvent(keyCode, event)) {
      return true;
    }
    return false;
  }

  /**
   * Emptying the adapter's list, detaching it and removing the pager's views keeps fragments from
   * an earlier setup from being shown again; on first creation both fields are null, so the call
   * does nothing.
   */
  public void clearPages() {
    if (pagerAdapter != null
        && pagerAdapter.getFragments() != null
        && pagerAdapter.getFragments().size() > 0) {
      pagerAdapter.setFragments(new ArrayList<Fragment>());
    }
    if (pageViewPager != null) {
      pageViewPager.setAdapter(null);
      pageViewPager.removeAllViews();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    clearPages();
    if (pageInfo == null) return;

    File configFile = pageInfo.getViewConfigJsonFile();
    // Returning here leaves viewModel and editorViewModel null, so setupPages later stops before
    // adding any page.
    if (!configFile.exists()) {
      ToastUtil.show(requireContext(), R.string.prompt_project_is_not_available);
      return;
    }
    String fileContent = FileUtil.read(configFile);
    ViewConfig config = new Gson().fromJson(fileContent, ViewConfig.class);

    // Scoped to this fragment, so each opened page gets its own config state, while
    // EditorViewModel below is shared through the activity.
    viewModel = new ViewModelProvider(this).get(ProjectPageViewModel.class);
    viewModel.setFile(pageInfo.getViewConfigJsonFile());
    viewModel.getConfig().setValue(config);
    viewModel.setPageInfo(pageInfo);

    editorViewModel = new ViewModelProvider(requireActivity()).get(EditorViewModel.class);

    ((AppCompatActivity) requireActivity()).getSupportActionBar()
        .setTitle(getProject().getAppConfig().getName());

    // The activity's action bar title and menu are taken over only once the page's config has
    // loaded.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(
      @NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clearing first drops items contributed by the host, so only the view-editor menu remains.
    menu.clear();
    inflater.inflate(R.menu.view_editor_menu, menu);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_view_editor, container, false);
  }

  @Override
  public void onDestroy() {
    clearPages();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int itemId = item.getItemId();
    // Runs the current page by its name inside the project directory, without leaving the editor.
    if (itemId == R.id.action_run) {
      PageLauncher.startPage(requireActivity(),
        getProject().getProjectDir().getAbsolutePath(), pageInfo.getPageName());
    } else if (itemId == R.id.action_page_switch) {
      showSwitchPageDialog();
    } else if (itemId == R.id.action_page_new) {
      showNewPageDialog();
    } else if (itemId == R.id.action_page_remove) {
      showRemovePageDialog();
    }
    // Always passed on to super, even for ids handled above.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (pageInfo == null) return;
    setupPages();
    // update toolbar subtitle
    getEditorActivity().getSupportActionBar().setSubtitle(pageInfo.getPageName());
    // The progress indicator is shown only when the activity has not hidden its indicator.
    if (!getEditorActivity().isIndicatorHidden()) {
      getEditorActivity().setProgressVisible(true);
    }
  }

  public ProjectInfo getProject() {
    // Returns the current LiveData value, which is null until the activity has published a
    // project.
    return editorViewModel.getProject().getValue();
  }

  public ProjectPageInfo getPageInfo() {
    return pageInfo;
  }

  private void deletePageDirs(List<String> pageNames) {
    for (int i = 0; i < pageNames.size(); i++) {
      String pageName = pageNames.get(i);
      // Each page lives in a directory named after it directly under the project's pages
      // directory; names whose directory is already gone are skipped.
      File pageDir = new File(getProject().getPagesDir().getAbsolutePath() + File.separatorChar + pageName);
      if (pageDir.exists()) {
        LuaUtil.rmDir(pageDir);
      }
    }

  }

  private void setPageChoices(CheckListDialog dialog) {
    List<String> pageNames = listPageNames();
    // Leaves "main" out of the checkable items so the start page can never be selected for
    // removal.
    pageNames.remove("main");
    dialog.setItems(pageNames);
  }

  private void showNewPageDialog() {
    NewPageDialogFragment dialogFragment = new NewPageDialogFragment();
    dialogFragment.setCallback(
        () -> openNewPage(dialogFragment));

    dialogFragment.show(requireActivity().getSupportFragmentManager(), "newpagedialog");
  }

  private void showRemovePageDialog() {
    CheckListDialog dialog = new CheckListDialog(requireActivity());

    dialog.setDialogTitle(R.string.page_remove);
    // The positive listener is passed as null here and replaced after show(), so removePages
    // refreshes the list in place.
    dialog.setChoiceMode(-1);

    setPageChoices(dialog);

    dialog.setPositiveButton(R.string.remove, null);
    dialog.setNegativeButton(R.string.cancel, null);
    dialog.show();

    // Fetched after show() so the click listener set below replaces the null one given above.
    Button btnRemove = dialog.getPositiveButton();
    btnRemove.getBackground().setTint(ContextCompat.getColor(requireActivity(), R.color.lightRed));
    btnRemove.setOnClickListener(v -> removePages(dialog, v));
    // add immutable main page to dialog list view
    View v = LayoutInflater.from(requireActivity()).inflate(R.layout.list_item_text_check, null);
    // Inserts a fixed "main" row among the dialog's content views, outside the adapter's list, so
    // the start page is visible but not part of getCheckedItems.
    dialog.getContentLayout().addView(v, 2);
    TextView nameView = v.findViewById(R.id.name);
    nameView.setText("main");

    // show indeterminate check box
    CheckBox checkView = v.findViewById(R.id.check_view);
    checkView.setButtonDrawable(R.drawable.ic_indeterminate_check_box_24);
    checkView.setChecked(true);
    checkView.setVisibility(View.VISIBLE);

    // reset item padding
    int mainPadding = getResources().getDimensionPixelOffset(R.dimen.item_padding);
    int smallPadding = getResources().getDimensionPixelOffset(R.dimen.small_padding);
    v.setPadding(v.getPaddingStart(), smallPadding, v.getPaddingStart(), smallPadding);
    // The view was inflated without a parent, so it only has layout params once addView above has
    // given it some; this cast assumes the content layout is a LinearLayout.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
    params.leftMargin = mainPadding;
    params.rightMargin = mainPadding;

    // Tapping the main row only explains that it cannot be deleted.
    v.setOnClickListener(this::onStartPageRemoveClick);
  }

  private void showSwitchPageDialog() {
    CheckListDialog dialog = new CheckListDialog(requireActivity());
    dialog.setDialogTitle(R.string.page_switch);

    List<String> pages = listPageNames();
    // Preselects the open page; indexOf gives -1 if its directory is not listed.
    dialog.setSingleChoiceItems(pages, pages.indexOf(getCurrentPageName()));

    dialog.setOnItemClickListener((adapter, view, position) -> {
      onPageSwitched(pages, dialog, adapter, view, position);
    });
    dialog.show();
  }

  private void openPage(String pageName) {
    ProjectPageInfo page =
        new ProjectPageInfo(getProject().getProjectDir(), pageName);
    ((EditorActivity) requireActivity()).openPage(page);
  }

  private void setupPages() {
    // initialize the page view pager
    pageViewPager =
        getView().findViewById(R.id.view_pager);
    // clear existing page
    pageViewPager.setAdapter(null);
    // Takes the pager out of any previous state before new fragments are attached.
    pageViewPager.removeAllViews();

    String[] paths =
        getResources().getStringArray(R.array.project_view_modules);

    // Null when onCreate returned early because of a missing config file; the pager then stays
    // empty.
    if (editorViewModel == null) return;
    editorViewModel.setPaths(paths);

    getEditorActivity().setProgressVisible(true);

    // The order here fixes the pager positions, for example position 0 is PagerEditFragment and
    // position 4 is OtherViewEditFragment.
    pageFragments = new ArrayList<>();
    pageFragments.add(
        PagerEditFragment.newInstance());
    pageFragments.add(
        WebControlFragment.newInstance());
    pageFragments.add(
        ToolbarEditFragment.newInstance());
    pageFragments.add(
        ProjectDrawerFragment.newInstance());
    pageFragments.add(OtherViewEditFragment.newInstance());

    pagerAdapter = new FragmentListPagerAdapter(
        getChildFragmentManager(), pageFragments);
    pageViewPager.setAdapter(pagerAdapter);
  }

  private EditorActivity getEditorActivity() {
    return (EditorActivity) requireActivity();
  }

  private String getCurrentPageName() {
    return pageInfo.getPageName();
  }

  /**
   * Every entry in the pages directory counts as a page, named after the entry; the order is
   * whatever listFiles returns.
   */
  private List<String> listPageNames() {
    File pagesDir = getProject().getPagesDir();
    File[] pageDirs = pagesDir.listFiles();
    List<String> pageNames = new ArrayList<>();
    for (File file : pageDirs) {
      pageNames.add(file.getName());
    }
    return pageNames;

  }

  private void openNewPage(NewPageDialogFragment dialogFragment) {
    String pageName = dialogFragment.getNameText();
    // Opens the name typed in the dialog as a page, whether or not its directory exists yet.
    openPage(pageName);
  }

  private void removePages(CheckListDialog dialog, View v) {
    List<String> pageNames = dialog.getListAdapter().getCheckedItems();
    // With nothing checked, the dialog stays as it is and no toast is shown.
    if (pageNames.size() == 0) return;
    // Current page cannot be delete.
    if (pageNames.contains(getCurrentPageName())) {
      // Switching away before the delete keeps the editor off a directory that is about to be
      // removed.
      openPage("main");
    }
    // WARNING: page directory will not be restored after delete
    deletePageDirs(pageNames);
    // refresh page list
    setPageChoices(dialog);
    ToastUtil.show(requireActivity(), R.string.message_remove_success);
  }

  private void onStartPageRemoveClick(View v) {
    ToastUtil.show(requireActivity(), R.string.message_start_page_cannot_be_delete);
  }

  private void onPageSwitched(List<String> pages, CheckListDialog dialog, BaseQuickAdapter adapter, View view, int position) {
    // Positions index the list captured when the dialog was built, which matches the items it
    // shows.
    openPage(pages.get(position));
    dialog.dismiss();
  }

}
