/*
 * Shows a long-press popup menu for links and images in a WebView and carries out the chosen
 * action. The touch listener records where a press began. The long-click listener reads the
 * WebView hit test, stores the link or image address in currentUrl, picks the link or image item
 * set and opens a PopupWindow at the recorded point. Menu items are plain strings matched against
 * labels loaded from resources, and an optional Interface may rewrite the list and claim clicks
 * first. Saving an image goes through the ResultFragment's one-shot result callback.
 */
package com.android.aluaide.core.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.core.R;
import app.imageinfo.ImageInfoDialogFragment;
import com.android.aluaide.core.util.AppUtil;
import com.android.aluaide.utils.BitmapUtil;
import com.android.aluaide.core.util.IntentFactory;
import com.android.aluaide.core.util.StorageDirs;
import com.android.aluaide.core.util.ThreadSupport;
import com.android.aluaide.core.util.UiUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebViewMenuSupport {

    /**
     * Coordinates of the last ACTION_DOWN, relative to the touched view. They stay 0 until the
     * first press, and the long-click listener refuses negative values.
     */
    private float touchX = 0;
    private float touchY = 0;
    private LayoutInflater inflater;
    private Resources resources;
    private PopupWindow popupWindow;
    private WebView webView;
    /**
     * The labels are read once in the constructor. Dispatch compares each clicked item to them
     * with equals, so resource array entries must match these strings exactly; an item that
     * matches none of them does nothing.
     */
    private String openLinkLabel;
    private String copyLinkLabel;
    private String shareLinkLabel;
    private String lookInfoLabel;
    private String lookImageLabel;
    private String saveImageLabel;
    private String shareImageLabel;
    /**
     * Address taken from the last accepted long press; every menu action, including the image
     * loads, reads it.
     */
    private String currentUrl;
    private AppCompatActivity activity;
    private ResultFragment fragment;

    /**
     * requireActivity throws if the fragment is not attached, so this must be built after
     * attachment. The cast also requires an AppCompatActivity host.
     */
    public WebViewMenuSupport(ResultFragment fragment, WebView webView) {
        this.webView = webView;
        inflater = fragment.requireActivity().getLayoutInflater();
        resources = fragment.requireActivity().getResources();
        activity = (AppCompatActivity) fragment.requireActivity();
        this.fragment = fragment;
        loadMenuLabels();
    }

    private void showPageInfo() {
        String url = webView.getUrl();
        String title = webView.getTitle();
        // The format receives the long-pressed address first, then the page title, then the page
        // URL.
        String message = resources.getString(R.string.look_info_format, currentUrl, title, url);

        AlertDialog alertDialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.web_page_info)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        alertDialog.show();
        // The message view is looked up only after show(), because the dialog builds its content
        // views at that point; looking earlier would return null.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setTextIsSelectable(true);
    }

    private void showPopupMenu(List<String> items) {
        items = menuItemCreate(items);
        // A new window is made for every menu and this field is overwritten, so the click listener
        // always dismisses the most recent one.
        popupWindow = new PopupWindow(webView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = inflater.inflate(R.layout.recycler, null, false);
        popupWindow.setContentView(contentView);
        popupWindow.setElevation(10);
        popupWindow.setTouchable(true);
        // Allowing outside touches together with setting a background drawable lets a tap outside
        // the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.popup_window_background);
        popupWindow.setBackgroundDrawable(drawable);

        int x = Math.round(touchX);
        int y = Math.round(touchY);
        RecyclerView recyclerView = popupWindow.getContentView().findViewById(R.id.recycler_view);
        setupRecycler(recyclerView, items);

        // The cast assumes the recycler view's parent in the inflated layout is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.small_padding);
        recyclerView.setLayoutParams(layoutParams);

        // The popup opens at the recorded press point rounded to whole pixels; a press at 120.6,
        // 300.4 opens it at 121, 300.
        popupWindow.showAtLocation(contentView, Gravity.START | Gravity.TOP, x, y);
    }

    private void setupRecycler(RecyclerView recyclerView, List<String> items) {
        MenuAdapter adapter = new MenuAdapter(items, inflater);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    MenuAdapter.OnItemClickListener itemClickListener = new MenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
            // The popup is dismissed before anything else, so the menu is gone even when an action
            // opens a dialog or another activity.
            popupWindow.dismiss();
            String item = (String) ((MenuAdapter) adapter).getItems().get(position);

            // menuInterface gets the first chance at the click; returning true skips all the
            // built-in actions below.
            if (menuInterface != null && menuInterface.onMenuItemClick(item)) {
                return;
            }

            if (item.equals(copyLinkLabel)) {
                AppUtil.copyText(activity, currentUrl);
                UiUtil.notify(activity, R.string.copy_success);
            } else if (item.equals(lookInfoLabel)) {
                showPageInfo();
            } else if (item.equals(openLinkLabel)) {
                webView.loadUrl(currentUrl);
            } else if (item.equals(shareLinkLabel)) {
                ShareCompat.IntentBuilder.from(activity)
                        .setText(currentUrl)
                        .setType("text/plain")
                        .startChooser();
            } else if (item.equals(lookImageLabel)) {
                showLookImage();
            } else if (item.equals(shareImageLabel)) {
                // Sharing an image fetches the bitmap with Glide, writes it to a unique cache file
                // and opens that file with a view intent. The steps that touch the UI are passed
                // through threadSupport.call from inside the ThreadSupport runnable.
                loadBitmap(new SimpleTarget<Bitmap>() {
                    private void showLoadFailed() {
                        UiUtil.notify(activity, R.string.toast_load_failed);
                    }

                    private void openImage(File file) {
                        Intent imageIntent = IntentFactory.createViewIntent(activity, file);
                        activity.startActivity(imageIntent);
                    }

                    private void saveAndOpen(Bitmap bitmap, ThreadSupport threadSupport, Object[] args) {
                        File cacheFile = StorageDirs.uniqueCacheFile(activity);
                        boolean saveResult = BitmapUtil.save(bitmap, cacheFile);
                        if (!saveResult) {
                            threadSupport.call(() -> showLoadFailed());
                            return;
                        }
                        // The bitmap belongs to Glide, so it is left for Glide to reuse or release.
                        threadSupport.call(() -> openImage(cacheFile));
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        ThreadSupport threadSupport = new ThreadSupport();
                        threadSupport.setRunnable((ts, args) -> saveAndOpen(bitmap, ts, args));
                        threadSupport.start();
                    }
                });
            } else if (item.equals(saveImageLabel)) {
                loadBitmap(new SimpleTarget<Bitmap>() {
                    private void saveImageResult(Bitmap bitmap, int requestCode, int resultCode, Intent data) {
                        // Request code 4 ties this check to the startActivityForResult call below.
                        // Other request codes, a cancelled result or null data do nothing.
                        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
                            if (data != null) {
                                ImageInfoDialogFragment.saveBitmap(bitmap, data.getData(), activity, null);
                            }
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        Intent intent = IntentFactory.createImageSaveIntent(currentUrl);
                        fragment.startActivityForResult(intent, 4);
                        // The callback is set right after the launch. The result arrives only
                        // after the save picker closes, so the callback is already in place,
                        // holding the loaded bitmap, when onActivityResult runs.
                        fragment.setCallback((int requestCode, int resultCode, @Nullable Intent data) -> saveImageResult(bitmap, requestCode, resultCode, data));
                    }
                });
            }
        }
    };

    private void showLookImage() {
        ImageInfoDialogFragment imageActionDialog = new ImageInfoDialogFragment(activity);
        imageActionDialog.path = currentUrl;
        imageActionDialog.show(activity.getSupportFragmentManager(), "image");
    }

    private void loadBitmap(SimpleTarget<Bitmap> bitmapTarget) {
        // Glide loads the current address as a Bitmap and hands it to the given target, whose
        // onResourceReady carries out the action.
        Glide.with(activity).asBitmap().load(currentUrl).into(bitmapTarget);
    }

    private void loadMenuLabels() {
        lookInfoLabel = resources.getString(R.string.web_menu_look_info);
        copyLinkLabel = resources.getString(R.string.web_menu_copy_link);
        openLinkLabel = resources.getString(R.string.web_menu_open_link);
        shareLinkLabel = resources.getString(R.string.web_menu_share_link);
        lookImageLabel = resources.getString(R.string.web_menu_look_image);
        saveImageLabel = resources.getString(R.string.web_menu_save_image);
        shareImageLabel = resources.getString(R.string.web_menu_share_image);
    }

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so the WebView's own handling
            // still runs.
            if (webView == null) {
                return false;
            }
            if (touchX < 0) {
                return false;
            }
            if (touchY < 0) {
                return false;
            }
            WebView.HitTestResult result = webView.getHitTestResult();
            int type = result.getType();
            String extra = result.getExtra();
            // A null extra means the press hit nothing that has an address, such as plain text.
            if (extra == null) {
                return false;
            }

            // Hit types other than a link or an image leave this array empty, so the popup shows
            // no items unless menuInterface supplies some.
            String[] itemArray = new String[0];
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                itemArray = resources.getStringArray(R.array.web_view_link_items);
            } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_TYPE) {
                itemArray = resources.getStringArray(R.array.web_view_images_items);
            }

            // The address is stored only after the checks pass, so a refused long press keeps the
            // previous one.
            currentUrl = extra;
            List<String> items = new ArrayList<>();
            Collections.addAll(items, itemArray);
            showPopupMenu(items);
            return true;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = (v, event) -> recordTouchPosition(v, event);

    private boolean recordTouchPosition(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return false;
    }

    private Interface menuInterface;

    public void setMenuInterface(Interface menuInterface) {
        this.menuInterface = menuInterface;
    }

    /**
     * Without an Interface the list is used as given. A null answer from the Interface becomes an
     * empty list, so the adapter never receives null.
     */
    private List<String> menuItemCreate(List<String> items) {
        if (menuInterface != null) {
            List<String> list = menuInterface.onMenuItemCreate(items);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }
        return items;
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Keep
    public interface Interface {

        List<String> onMenuItemCreate(List<String> itemList);

        boolean onMenuItemClick(String item);

    }

}
