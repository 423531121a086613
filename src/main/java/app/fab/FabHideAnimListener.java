/*
 * Keeps FabBehavior's hiding flag true only while a hide animation runs: it is set on start and
 * cleared on end or cancel. Clearing it on cancel too keeps the flag from staying true after an
 * interrupted hide.
 */
package app.fab;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

import com.android.aluaide.core.ui.behavior.FabBehavior;

public class FabHideAnimListener implements ViewPropertyAnimatorListener {
    public final FabBehavior behavior;

    public FabHideAnimListener(FabBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationStart(View view) {
        behavior.hiding = true;
    }

    @Override
    public void onAnimationEnd(View view) {
        behavior.hiding = false;
    }

    @Override
    public void onAnimationCancel(View view) {
        behavior.hiding = false;
    }
}
