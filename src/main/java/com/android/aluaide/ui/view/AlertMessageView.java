/*
 * Card-style alert banner that inflates an icon, title, message and action button, then styles
 * them by a message type. init reads the XML attributes and sets the title before calling
 * setMessageType, so a given title survives and a given icon overrides the type's icon. The action
 * button removes the banner from its parent after its listener runs, and setNeverShowAgain turns
 * that into a dismissal remembered in LuaApplication shared data.
 */
package com.android.aluaide.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.aluaide.R;
import com.androlua.LuaApplication;

public class AlertMessageView extends CardView {
    private TextView title;
    private TextView message;
    private TextView actionButton;
    private ImageView icon;

    public AlertMessageView(Context context) {
        super(context);
        init(context, null);
    }

    public AlertMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Ties the icon's bottom to the parent's bottom or releases it; the params are edited in
     * place, and init calls this before the first layout.
     */
    private void setBottomAligned(boolean bottomAligned) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
        icon.getLayoutParams();
        if (bottomAligned) {
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater li = LayoutInflater.from(context);
        // Attaches the inflated children directly to this card, so the findViewById calls below
        // find them.
        li.inflate(R.layout.alert_card_view,this, true);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        actionButton = findViewById(R.id.action_positive);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AlertMessageView);
            if (ta == null) {
                return;
            }
            // Attributes are read by position within R.styleable.AlertMessageView; position
            // defaults to 1, which leaves the icon not bottom-aligned.
            int type = ta.getInt(4, 0);
            String msg = ta.getString(3);
            Drawable drawable = ta.getDrawable(1);
            String actionStr = ta.getString(0);
            int position = ta.getInt(2, 1);
            String title = ta.getString(6);
            if (actionStr != null) {
                setAction(actionStr);
            }
            // Without a message the text view is removed from layout rather than left empty.
            if (msg != null)
                message.setText(msg);
            else
                message.setVisibility(GONE);
            if (title != null)
                this.title.setText(title);
            // Runs after the title is set, so setMessageType only fills in its default title when
            // none came from XML.
            setMessageType(type);
            if (position == 0) {
                setBottomAligned(true);
            } else {
                setBottomAligned(false);
            }
            // Applied after setMessageType, so a custom drawable replaces the type's icon.
            if (drawable != null) {
                icon.setImageDrawable(drawable);
            } else if (type == 0) {
                // no custom icon and no type, then have no icon
                this.title.setPadding(0, 0, 0, 0);
            }
            ta.recycle();
        }
    }

    public TextView getAction() {
        return actionButton;
    }

    public void setAction(int stringRes) {
        setAction(getContext().getResources().getString(stringRes));
    }

    public void setAction(String string) {
        actionButton.setText(string);
        // Setting any action text also reveals a hidden button.
        if (actionButton.getVisibility() == GONE) {
            actionButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The view must still have a ViewGroup parent when clicked, because it removes itself right
     * after the listener returns.
     */
    private void performAction(OnClickListener onClickListener, View v) {
        onClickListener.onClick(v);
        ViewGroup parent = (ViewGroup)getParent();
        parent.removeView(this);
    }

    public void setActionClick(OnClickListener onClickListener) {
        actionButton.setOnClickListener((v) -> performAction(onClickListener, v));
    }

    /**
     * Type 2 gives a light red card with white title and message and the error title; type 1 a
     * white card with a yellow title; any other value the tips style. The icon changes only for
     * types 1 and 2, and the action text colour only for non-zero types.
     */
    public void setMessageType(int type) {
        int color, actionColor, titleColor;
        int icon = -1;
        int titleResId = 0;
        if (type == 2) {
            icon = R.drawable.ic_error_white_28dp;
            color = ContextCompat.getColor(getContext(), R.color.lightRed);
            actionColor =  ContextCompat.getColor(getContext(), R.color.white);
            titleColor = actionColor;
            titleResId = R.string.error;
        } else if (type == 1) {
            icon = R.drawable.ic_baseline_new_releases_yellow_28;
            titleColor = ContextCompat.getColor(getContext(), R.color.warringYellow);
            color = ContextCompat.getColor(getContext(), R.color.white);
            actionColor = ContextCompat.getColor(getContext(), R.color.textColorPrimary);
            titleResId = R.string.warning;
        } else {
            titleColor = ContextCompat.getColor(getContext(), R.color.textColorPrimary);
            color = ContextCompat.getColor(getContext(), R.color.windowLightBackground);
            actionColor = titleColor;
            titleResId = R.string.tips;
        }
        if (icon != -1)
            this.icon.setImageResource(icon);
        title.setTextColor(titleColor);
        message.setTextColor(actionColor);
        setCardBackgroundColor(color);
        if (type != 0)
            actionButton.setTextColor(titleColor);
        if (title.getText().length() == 0) {
            title.setText(titleResId);
        }
    }

    /**
     * Records the key as true so later setNeverShowAgain calls hide the banner at once;
     * performAction then also removes it from its parent.
     */
    private void dismissPermanently(String name, View v) {
        LuaApplication.getInstance().setSharedData(name, true);
        setVisibility(GONE);
    }

    public void setNeverShowAgain(String keyName) {
        // Unset keys read as false, so the banner shows until it has been dismissed once.
        boolean neverShowAgain = (boolean) LuaApplication.getInstance().getSharedData(keyName, false);
        if (neverShowAgain) {
            setVisibility(GONE);
        } else {
            setAction(R.string.never_show_again);
            setActionClick((v) -> dismissPermanently(keyName, v));
        }
    }

    public TextView getMessageView() {
        return message;
    }
}
