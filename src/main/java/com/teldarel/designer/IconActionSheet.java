/*
 * Shows a bottom sheet over a full-screen transparent dialog window, with a dimming backdrop view,
 * a drag handle, a title taken from the icon, two save actions and a cancel row. onCreate builds
 * the view tree and configures the window, then posts the enter animation so it runs after layout.
 * Every exit goes through dismissWithAnim: backdrop tap, cancel row, back key, cancel(), dismiss()
 * and a drag released past the threshold. It animates the sheet out and only then calls
 * super.dismiss() and the optional callback. The shared dismissing flag blocks drags, press
 * feedback and repeated dismissals while the exit animation runs.
 */
package com.teldarel.designer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The window's own animations and dim are switched off, so all motion on screen comes from view
 * property animators on the backdrop, the sheet and its rows.
 */
public class IconActionSheet extends Dialog {

    /**
     * Each callback runs only after the exit animation has finished and super.dismiss() has
     * returned, and only when a non-null listener was given.
     */
    public interface Listener {
        void onSavePng();
        void onSaveSvg();
    }

    /**
     * Durations are in milliseconds.
     */
    private static final long ENTER_DURATION = 380L;
    private static final long EXIT_DURATION = 240L;
    private static final long PRESS_DURATION = 100L;

    // 背景透明度。
    private static final float BACKDROP_ALPHA = 0.32f;

    // 向下拖动超过 25% 高度时关闭。
    private static final float DISMISS_DISTANCE = 0.25f;

    // 向下快速拖动（超过 1100 px/s）时直接关闭。
    private static final float DISMISS_VELOCITY = 1100f;

    /**
     * icon is read only to build the title, and theme is resolved once in the constructor for
     * every color used in the layout.
     */
    private final IconEntry icon;
    private final Listener listener;
    private final Theme theme;

    /**
     * View fields stay null until onCreate runs createLayout, which is why several methods check
     * sheet or backdrop for null first.
     */
    private FrameLayout root;
    private View backdrop;
    private LinearLayout sheet;

    private TextView title;
    private View savePngItem;
    private View saveSvgItem;
    private TextView cancelItem;

    private FrameLayout dragArea;

    /**
     * downY is the raw screen Y at ACTION_DOWN and startTranslationY is the sheet offset at that
     * moment, so a drag that starts mid-animation continues from the sheet's current position.
     */
    private float downY;
    private float startTranslationY;
    /**
     * dragging is true from ACTION_DOWN until release; dismissing is true from the start of the
     * exit animation until finishDismiss runs.
     */
    private boolean dragging = false;
    private boolean dismissing = false;

    /**
     * A tracker is obtained for each drag gesture and recycled on release or when the exit
     * animation starts.
     */
    private VelocityTracker velocityTracker;

    /**
     * Kept as a field so the drag can change its corner radius in place without replacing the
     * sheet background.
     */
    private GradientDrawable sheetBackground;

    /**
     * Shared interpolator instances, reused by the enter, drag-back, press and exit animations.
     */
    private final DecelerateInterpolator decelerate = new DecelerateInterpolator(2.0f);
    private final AccelerateInterpolator accelerate = new AccelerateInterpolator(2.0f);

    public IconActionSheet(Context context, IconEntry icon, Listener listener) {
        super(context);
        this.icon = icon;
        this.listener = listener;
        this.theme = Theme.of(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, which createLayout calls on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        createLayout();
        configureWindow();

        // 在 View 布局后执行进入动画。
        sheet.post(new Runnable() {
            @Override
            public void run() {
                // If the dialog was closed before this posted runnable ran, skipping it keeps the
                // enter animation from overriding the exit animation.
                if (!isShowing() || dismissing) return;
                playEnterAnimation();
            }
        });
    }

    /**
     * Builds a full-screen FrameLayout holding the backdrop, with the sheet pinned to the bottom
     * on top of it.
     */
    private void createLayout() {
        root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.TRANSPARENT);

        backdrop = new View(getContext());
        // The backdrop is an opaque dark color, but its view alpha starts at 0; the visible
        // dimming comes from animating that alpha up to BACKDROP_ALPHA, in place of window dim.
        backdrop.setBackgroundColor(0xFF202020);
        backdrop.setAlpha(0f);
        // Clickable so that taps above the sheet land here and close the sheet with animation. The
        // window fills the screen, so the dialog's own outside-touch handling would never fire.
        backdrop.setClickable(true);
        backdrop.setContentDescription("关闭操作面板");
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim(null);
            }
        });

        root.addView(backdrop, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        // A 22dp top radius, the same base value that updateDragAppearance and
        // playDragBackAnimation return to.
        sheetBackground = topRoundDrawable(theme.surface, dp(22));
        sheet.setBackgroundDrawable(sheetBackground);
        sheet.setPadding(dp(16), dp(8), dp(16), dp(22));
        sheet.setClipToPadding(false);
        // Clickable so that taps on empty parts of the sheet are consumed and don't fall through
        // to the backdrop, which would dismiss.
        sheet.setClickable(true);
        sheet.setContentDescription("图标操作面板");
        sheet.setElevation(dp(16));

        // The order of these calls is the top-to-bottom order of the rows in the sheet.
        createDragHandle();
        createTitle();
        createActions();
        createCancel();

        FrameLayout.LayoutParams sheetParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        sheetParams.gravity = Gravity.BOTTOM;

        root.addView(sheet, sheetParams);
        setContentView(root);
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window == null) return;

        // A transparent background, zero dim and no window animations leave only the view
        // animations visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0f);
        window.setWindowAnimations(0);
        // Both dimensions are MATCH_PARENT so the backdrop covers the whole screen; the sheet
        // places itself with bottom gravity.
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The back key still closes the sheet through onBackPressed, while outside touches are
        // left to the backdrop's click listener.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Adds a 44dp touch strip at the top of the sheet with a centered 36x4dp pill. Only this strip
     * handles dragging, so touches on the action rows never move the sheet.
     */
    private void createDragHandle() {
        dragArea = new FrameLayout(getContext());
        dragArea.setClickable(true);
        dragArea.setFocusable(true);
        dragArea.setContentDescription("向下拖动关闭操作面板");
        dragArea.setMinimumHeight(dp(44));

        LinearLayout.LayoutParams dragParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(44)
        );
        sheet.addView(dragArea, dragParams);

        View handle = new View(getContext());
        handle.setBackgroundDrawable(roundDrawable(theme.divider, dp(3)));

        FrameLayout.LayoutParams handleParams = new FrameLayout.LayoutParams(
                dp(36),
                dp(4)
        );
        handleParams.gravity = Gravity.CENTER;

        dragArea.addView(handle, handleParams);

        dragArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During the exit animation every touch is consumed and ignored, so a drag can't
                // fight the exit animation.
                if (dismissing) return true;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because this view moves with the sheet,
                        // and view-relative Y would shift as the translation changes.
                        downY = event.getRawY();
                        sheet.animate().cancel();
                        backdrop.animate().cancel();
                        startTranslationY = sheet.getTranslationY();
                        dragging = true;

                        // Any tracker left over from an earlier gesture is recycled before a new
                        // one is obtained.
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) return true;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }

                        float deltaY = event.getRawY() - downY;
                        float nextTranslation = calculateDampedTranslation(deltaY);
                        sheet.setTranslationY(nextTranslation);
                        updateDragAppearance(nextTranslation);
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release without a drag in progress only frees the tracker.
                        if (!dragging) {
                            recycleVelocityTracker();
                            return true;
                        }

                        float yVelocity = 0f;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                            // A unit of 1000 gives pixels per second, the same unit as
                            // DISMISS_VELOCITY; positive values mean downward motion.
                            velocityTracker.computeCurrentVelocity(1000);
                            yVelocity = velocityTracker.getYVelocity();
                        }

                        recycleVelocityTracker();

                        // A cancelled gesture counts as having no fling, so only the distance
                        // decides whether the sheet closes.
                        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                            yVelocity = 0f;
                        }

                        float currentTranslation = sheet.getTranslationY();
                        // Example: for a 400px sheet the threshold is 100px. A release at 120px
                        // dismisses, 60px at 1500 px/s also dismisses, and 60px at 500 px/s
                        // springs back.
                        float dismissThreshold = sheet.getHeight() * DISMISS_DISTANCE;

                        dragging = false;

                        if (currentTranslation > dismissThreshold || yVelocity > DISMISS_VELOCITY) {
                            dismissWithAnim(null);
                        } else {
                            playDragBackAnimation();
                        }

                        return true;
                }

                // Any other action, such as an extra pointer, is consumed without effect.
                return true;
            }
        });
    }

    /**
     * Adds rubber-band resistance to the drag. Example with a start offset of 0 and height 400:
     * deltaY -100 gives -15, and deltaY 500 gives 400 + 100*0.28 = 428. Math.max keeps the height
     * at least 1 before layout.
     */
    private float calculateDampedTranslation(float deltaY) {
        float height = Math.max(1f, sheet.getHeight());
        float translationY = startTranslationY + deltaY;

        if (translationY < 0f) {
            return translationY * 0.15f;
        }

        if (translationY > height) {
            float extra = translationY - height;
            return height + extra * 0.28f;
        }

        return translationY;
    }

    private void updateDragAppearance(float translationY) {
        if (sheet == null || backdrop == null) return;

        float height = Math.max(1f, sheet.getHeight());
        // Example: height 400 and translation 200 give progress 0.5, backdrop alpha 0.16 and a
        // radius of 25.5dp. A sheet pulled upward clamps to progress 0, so the alpha stays full
        // and the radius stays at 22dp.
        float progress = Math.min(1f, Math.max(0f, translationY / height));

        float alpha = BACKDROP_ALPHA * (1f - progress);
        backdrop.setAlpha(alpha);

        float radius = 22f + progress * 7f;
        applySheetCornerRadius(dp(radius));
    }

    /**
     * The radii array holds x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
     * so only the top corners are rounded. The invalidate call redraws the sheet with the new
     * shape.
     */
    private void applySheetCornerRadius(int radius) {
        if (sheetBackground == null) return;

        sheetBackground.setCornerRadii(new float[]{
                radius, radius,
                radius, radius,
                0, 0,
                0, 0
        });

        sheet.invalidate();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Restores translation, scale and alpha together, since any of them may still hold values from
     * an interrupted enter animation, and gives a slight overshoot. The corner radius jumps
     * straight back to 22dp rather than animating.
     */
    private void playDragBackAnimation() {
        if (sheet == null || dismissing) return;

        sheet.animate().cancel();
        backdrop.animate().cancel();

        sheet.animate()
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(320L)
                .setInterpolator(new OvershootInterpolator(0.85f))
                .start();

        backdrop.animate()
                .alpha(BACKDROP_ALPHA)
                .setDuration(280L)
                .setInterpolator(decelerate)
                .start();

        applySheetCornerRadius(dp(22));
    }

    private void createTitle() {
        title = new TextView(getContext());
        // Falls back to a fixed label when the icon or its name is null; the content description
        // then copies whichever text was set.
        title.setText(icon != null && icon.name != null ? icon.name : "图标操作");
        title.setTextSize(15);
        title.setTextColor(theme.text);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(3), 0, dp(15));
        title.setContentDescription(title.getText().toString());

        sheet.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * Each action starts the exit animation and passes its listener call as afterDismiss, so the
     * callback runs only after the dialog is gone.
     */
    private void createActions() {
        savePngItem = actionItem("保存到相册（PNG）", theme.primary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSavePng();
                        }
                    }
                });
            }
        });

        LinearLayout.LayoutParams pngParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(56)
        );
        sheet.addView(savePngItem, pngParams);

        saveSvgItem = actionItem("导出矢量文件（SVG）", theme.text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSaveSvg();
                        }
                    }
                });
            }
        });

        LinearLayout.LayoutParams svgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(56)
        );
        svgParams.topMargin = dp(9);
        sheet.addView(saveSvgItem, svgParams);
    }

    /**
     * The listener parameter here is the click handler and hides the Listener field. The ripple
     * draws over the rounded normal background, and a white mask of the same shape clips it to the
     * rounded corners.
     */
    private View actionItem(String text, int color, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(14);
        item.setTextColor(color);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(14), dp(10), dp(14), dp(10));
        item.setMinimumHeight(dp(56));
        item.setClickable(true);
        item.setFocusable(true);
        item.setContentDescription(text);

        GradientDrawable normal = roundDrawable(theme.background, dp(13));

        GradientDrawable mask = roundDrawable(Color.WHITE, dp(13));
        RippleDrawable ripple = new RippleDrawable(
                ColorStateList.valueOf(0x22000000),
                normal,
                mask
        );
        item.setBackground(ripple);

        item.setOnClickListener(listener);
        // Press feedback uses a touch listener that returns false, so the click listener and
        // ripple still receive the events.
        applyPressFeedback(item);

        return item;
    }

    /**
     * Adds the cancel row, which closes the sheet with animation and calls no Listener method.
     */
    private void createCancel() {
        cancelItem = new TextView(getContext());
        cancelItem.setText("取消");
        cancelItem.setTextSize(13);
        cancelItem.setTextColor(theme.textSecondary);
        cancelItem.setGravity(Gravity.CENTER);
        cancelItem.setPadding(dp(12), dp(12), dp(12), dp(4));
        cancelItem.setMinimumHeight(dp(48));
        cancelItem.setClickable(true);
        cancelItem.setFocusable(true);
        cancelItem.setContentDescription("取消并关闭操作面板");
        cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim(null);
            }
        });
        applyPressFeedback(cancelItem);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = dp(6);

        sheet.addView(cancelItem, params);
    }

    /**
     * Shrinks and fades the view on press and restores it on release or cancel. It always returns
     * false so normal click handling continues, and it skips the animation while dismissing.
     */
    private void applyPressFeedback(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dismissing) return false;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().cancel();
                        view.animate()
                                .scaleX(0.97f)
                                .scaleY(0.97f)
                                .alpha(0.78f)
                                .setStartDelay(0L)
                                .setDuration(PRESS_DURATION)
                                .setInterpolator(decelerate)
                                .start();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .alpha(1f)
                                .setStartDelay(0L)
                                .setDuration(150L)
                                .setInterpolator(decelerate)
                                .start();
                        break;
                }

                return false;
            }
        });
    }

    private void playEnterAnimation() {
        if (sheet == null || dismissing) return;

        // Falls back to 280dp when the sheet has no measured height yet, so it still starts below
        // the screen.
        float height = sheet.getHeight() > 0 ? sheet.getHeight() : dp(280);

        sheet.animate().cancel();
        backdrop.animate().cancel();

        // Starting values are set explicitly because the view was already drawn in place before
        // this posted call.
        sheet.setTranslationY(height);
        sheet.setAlpha(0.94f);
        sheet.setScaleX(0.97f);
        sheet.setScaleY(0.97f);
        backdrop.setAlpha(0f);

        backdrop.animate()
                .alpha(BACKDROP_ALPHA)
                .setDuration(300L)
                .setInterpolator(decelerate)
                .start();

        sheet.animate()
                .translationY(0f)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(ENTER_DURATION)
                .setInterpolator(new DecelerateInterpolator(2.2f))
                .start();

        // The rows fade in one after another, with start delays from 45ms to 165ms in 40ms steps.
        animateContent(title, 45L);
        animateContent(savePngItem, 85L);
        animateContent(saveSvgItem, 125L);
        animateContent(cancelItem, 165L);
    }

    /**
     * Each row starts invisible and 9dp lower, then rises and fades in after its delay.
     */
    private void animateContent(View view, long delay) {
        if (view == null) return;

        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(dp(9));

        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(280L)
                .setInterpolator(decelerate)
                .start();
    }

    /**
     * Stops the staggered row animations so they don't keep running while the sheet slides out.
     */
    private void cancelContentAnimations() {
        if (title != null) title.animate().cancel();
        if (savePngItem != null) savePngItem.animate().cancel();
        if (saveSvgItem != null) saveSvgItem.animate().cancel();
        if (cancelItem != null) cancelItem.animate().cancel();
    }

    /**
     * The single exit path. Repeated calls while dismissing are ignored. If the sheet was never
     * built or the dialog isn't showing, it dismisses at once and runs the callback on the spot.
     */
    private void dismissWithAnim(final Runnable afterDismiss) {
        if (dismissing) return;

        if (sheet == null || !isShowing()) {
            dismissing = false;
            super.dismiss();

            if (afterDismiss != null) {
                afterDismiss.run();
            }
            return;
        }

        dismissing = true;
        dragging = false;

        recycleVelocityTracker();
        cancelContentAnimations();
        sheet.animate().cancel();
        backdrop.animate().cancel();

        // The target is at least 240dp, so a short or unmeasured sheet still moves fully out of
        // view.
        float targetY = Math.max(sheet.getHeight(), dp(240));

        sheet.animate()
                .translationY(targetY)
                .alpha(0f)
                .scaleX(0.98f)
                .scaleY(0.98f)
                .setStartDelay(0L)
                .setDuration(EXIT_DURATION)
                .setInterpolator(accelerate)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finishDismiss(afterDismiss);
                    }
                })
                .start();

        // The backdrop fade takes 200ms, so it ends before the 240ms sheet slide.
        backdrop.animate()
                .alpha(0f)
                .setDuration(200L)
                .setInterpolator(accelerate)
                .start();
    }

    /**
     * Acts only while dismissing, so the dialog is closed at most once per exit animation. The
     * flag is cleared before super.dismiss(), and the callback runs last.
     */
    private void finishDismiss(final Runnable afterDismiss) {
        if (!dismissing) return;

        dismissing = false;
        super.dismiss();

        if (afterDismiss != null) {
            afterDismiss.run();
        }
    }

    @Override
    public void onBackPressed() {
        dismissWithAnim(null);
    }

    /**
     * super.cancel() is not called, so canceling goes through the same animated close as every
     * other exit.
     */
    @Override
    public void cancel() {
        dismissWithAnim(null);
    }

    /**
     * When the sheet is showing, outside callers also get the animated exit; otherwise the dialog
     * closes at once.
     */
    @Override
    public void dismiss() {
        if (sheet == null || !isShowing()) {
            super.dismiss();
            return;
        }

        dismissWithAnim(null);
    }

    private GradientDrawable topRoundDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{
                radius, radius,
                radius, radius,
                0, 0,
                0, 0
        });
        return drawable;
    }

    private GradientDrawable roundDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Rounds to the nearest pixel, e.g. 22dp at density 2.75 gives 60.5 + 0.5, which truncates to
     * 61.
     */
    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
