/*
 * The app's dialog: an optional icon and title, a message, a list, a custom view, a check box and
 * up to three buttons. Its views exist from construction, so callers may look them up and wire
 * them before show(). A button given a listener runs it and then closes the dialog.
 */
package com.android.aluaide.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Every part is looked up once in the constructor. Each setter below also makes its part visible,
 * so a part that is never set keeps whatever visibility the layout gives it.
 */
public class ListDialog extends AppCompatDialog {
    private final ImageView iconView;
    private final TextView titleTextView;
    private final TextView messageView;
    private final RecyclerView recyclerView;
    private final LinearLayout customView;
    private final CheckBox checkBox;

    public ListDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        setContentView(R.layout.dialog_list);
        iconView = findViewById(R.id.dialog_icon);
        titleTextView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        recyclerView = findViewById(R.id.recycler_view);
        customView = findViewById(R.id.dialog_custom);
        checkBox = findViewById(R.id.dialog_check);
        // A vertical linear layout is the default; subclasses such as IconChooserDialog may swap
        // in a grid.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void show() {
        super.show();
        // a dialog hidden with hide() and dismissed by its button keeps its window hidden otherwise
        getWindow().getDecorView().setVisibility(View.VISIBLE);
        // Every time the dialog is shown, the window is widened to full width and its height
        // follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int titleRes) {
        setTitle(getContext().getString(titleRes));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the title view in the layout is written; this override does not call the
        // superclass.
        titleTextView.setText(title);
    }

    /**
     * setTitleRes, setTitleText, setDialogTitle and setHeaderTitle all route to setTitle(int) and
     * from there to setTitle(CharSequence), so an override of that method changes all of them.
     */
    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public void setTitleText(int titleRes) {
        setTitle(titleRes);
    }

    public void setDialogTitle(int titleRes) {
        setTitle(titleRes);
    }

    public void setHeaderTitle(int titleRes) {
        setTitle(titleRes);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        // A resource id of 0 clears the image and hides the icon view; setIconRes, setDialogIcon
        // and setHeaderIcon all end here.
        iconView.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
    }

    public void setIconRes(int iconRes) {
        setIcon(iconRes);
    }

    public void setDialogIcon(int iconRes) {
        setIcon(iconRes);
    }

    public void setHeaderIcon(int iconRes) {
        setIcon(iconRes);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // Once set, the message stays visible; setting an empty text does not hide it.
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageRes) {
        // getText keeps any styling in the string resource, which a plain String would lose.
        setMessage(getContext().getText(messageRes));
    }

    public void setMessageRes(int messageRes) {
        setMessage(messageRes);
    }

    public void setMessageText(int messageRes) {
        setMessage(messageRes);
    }

    /** Puts the layout in the dialog's custom area; its views can be found at once. */
    public void setView(int layoutRes) {
        // The custom area is passed as parent only for its layout params; setView(View) attaches
        // the view, so its children can be found right after this call.
        setView(LayoutInflater.from(getContext()).inflate(layoutRes, customView, false));
    }

    public void setView(View view) {
        // Removes anything an earlier setView put here, so the area holds one view at a time.
        customView.removeAllViews();
        customView.addView(view);
    }

    /**
     * setDialogView, setBodyLayout and setContentLayout all inflate through setView(int).
     */
    public void setDialogView(int layoutRes) {
        setView(layoutRes);
    }

    public void setBodyLayout(int layoutRes) {
        setView(layoutRes);
    }

    public void setContentLayout(int layoutRes) {
        setView(layoutRes);
    }

    /** The layout that holds the message, the list and the custom area, in that order. */
    public LinearLayout getContentLayout() {
        // Looked up on each call instead of being kept in a field like the other parts.
        return findViewById(R.id.content_layout);
    }

    public void setCheckBoxText(int textRes) {
        checkBox.setText(textRes);
        checkBox.setVisibility(View.VISIBLE);
    }

    public boolean isCheckBoxChecked() {
        // Reads the box's current state; it stays false when the box was never ticked.
        return checkBox.isChecked();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        // Any adapter makes the list visible, even an empty one.
        recyclerView.setVisibility(View.VISIBLE);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    /** Shows the texts as a plain list. */
    public void setListItems(List<String> items, OnItemClickListener listener) {
        BaseQuickAdapter<String, BaseViewHolder> adapter =
                new BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_simple_text, items) {
                    @Override
                    protected void convert(BaseViewHolder holder, String item) {
                        holder.setText(R.id.text, item);
                    }
                };
        // The listener gets the adapter, the tapped row view and its position, which indexes into
        // items.
        adapter.setOnItemClickListener(listener);
        setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView getListView() {
        return recyclerView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(R.id.dialog_positive, textRes, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setPositiveAction(int textRes, DialogInterface.OnClickListener listener) {
        setPositiveButton(textRes, listener);
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(R.id.dialog_negative, textRes, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setNegativeAction(int textRes, DialogInterface.OnClickListener listener) {
        setNegativeButton(textRes, listener);
    }

    public void setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(R.id.dialog_neutral, textRes, listener, DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * Looked up on each call; the button exists from construction even before a setter gives it
     * text.
     */
    public Button getPositiveButton() {
        return findViewById(R.id.dialog_positive);
    }

    public Button positiveButton() {
        return getPositiveButton();
    }

    public Button getNegativeButton() {
        return findViewById(R.id.dialog_negative);
    }

    public Button getNeutralButton() {
        return findViewById(R.id.dialog_neutral);
    }

    private void setButton(int id, int textRes, DialogInterface.OnClickListener listener, int which) {
        Button button = findViewById(id);
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        // which tells the listener which button was pressed, using DialogInterface's button
        // constants.
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(this, which);
            // Runs after the listener returns and also when there is no listener, so a listener
            // here cannot keep the dialog open, unlike InputDialog's buttons.
            dismiss();
        });
    }

}
