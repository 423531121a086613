/*
 * Builds a banner entirely in code: a white, square-cornered box with a thin grey border, with a
 * tip text on the left and a pill-shaped button on the right. Every constructor runs the same
 * setup, so the view looks the same whether it is created in code or inflated from XML. Tapping
 * the button starts ProjectManagerActivity. The view keeps no state after setup.
 */
package com.android.aluaide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.aluaide.theme.ThemeUtil;

/**
 * 修复引导横幅 - 让用户知道可以通过工程管理工具修复问题
 */
public class RepairGuideView extends LinearLayout {

    public RepairGuideView(Context context) {
        super(context);
        initView(context);
    }

    public RepairGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RepairGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called once from each constructor. Children are appended, not replaced, so calling it again
     * would add a second text and a second button.
     */
    private void initView(final Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp2px(16), dp2px(14), dp2px(16), dp2px(14));
        
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ThemeUtil.parseColor("#FFFFFF"));
        // dp2px(0) is 0, so the corners stay square and only the stroke draws the outline.
        gradientDrawable.setCornerRadius(dp2px(0));
        gradientDrawable.setStroke(dp2px(1), ThemeUtil.parseColor("#E9ECEF"));
        setBackground(gradientDrawable);
        
        // With these params already set, a plain addView(this) keeps full width and the 4dp top
        // and 12dp bottom margins. Params passed by a caller or by an XML inflater replace them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp2px(4), 0, dp2px(12));
        setLayoutParams(params);

        // Title text
        TextView tipText = new TextView(context);
        // Width 0 with weight 1 gives the text all the width the button leaves. Long text wraps
        // and ends in an ellipsis after two lines instead of pushing the button out.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
            0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.setMargins(0, 0, dp2px(12), 0);
        tipText.setLayoutParams(titleParams);
        tipText.setText("如果导入的原版项目出现报错，可尝试使用此工具进行修复");
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipText.setTextColor(ThemeUtil.parseColor("#495057"));
        tipText.setLineSpacing(dp2px(2), 1.0f);
        tipText.setMaxLines(2);
        tipText.setEllipsize(android.text.TextUtils.TruncateAt.END);

        // Jump button
        TextView jumpButton = new TextView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, dp2px(32));
        jumpButton.setLayoutParams(buttonParams);
        jumpButton.setText("修复工具");
        jumpButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        jumpButton.setTextColor(ThemeUtil.parseColor("#3B82F6"));
        jumpButton.setTypeface(null, Typeface.BOLD);
        jumpButton.setGravity(Gravity.CENTER);
        jumpButton.setPadding(dp2px(14), 0, dp2px(14), 0);
        
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(ThemeUtil.parseColor("#EFF6FF"));
        btnBg.setCornerRadius(dp2px(16));
        jumpButton.setBackground(btnBg);
        
        jumpButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProjectManagerActivity.class);
            // The captured context may not be an Activity. Starting an activity from such a
            // context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        addView(tipText);
        addView(jumpButton);
    }

    /**
     * Multiplies dp by the screen density and truncates toward zero. For example, at density 2.0,
     * 16 becomes 32; at density 1.5, 1 becomes 1.5, which truncates to 1.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
