/*
 * Keeps FabBehavior's showing flag true only while a show animation runs: it is set on start and
 * cleared on end or cancel. Clearing it on cancel too keeps the flag from staying true after an
 * interrupted show.
 */
package app.fab;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

import com.android.aluaide.core.ui.behavior.FabBehavior;

public class FabShowAnimListener implements ViewPropertyAnimatorListener {
    public final FabBehavior behavior;

    public FabShowAnimListener(FabBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationStart(View view) {
        behavior.showing = true;
    }

    @Override
    public void onAnimationEnd(View view) {
        behavior.showing = false;
    }

    @Override
    public void onAnimationCancel(View view) {
        behavior.showing = false;
    }
}
