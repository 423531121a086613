/*
 * Coroutines tied to a view: each scope is cancelled when the view is detached. A block that gets
 * the scope as a parameter (launchOnView, launchIn), and launchOn's block, run on the main thread,
 * since their callers switch to IO themselves and then touch views; the other forms run on the
 * given dispatcher.
 */
package com.android.aluaide.common.util

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object CoroutineUtils {
    private fun viewScope(view: View, context: CoroutineContext): CoroutineScope {
        val scope = CoroutineScope(SupervisorJob() + context)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                scope.cancel()
            }
        })
        return scope
    }

    /** Hands the view's main-thread scope to the block, which launches what it needs. */
    @JvmStatic
    fun launchOnView(view: View, context: CoroutineContext, block: (CoroutineScope) -> Unit) =
        block(viewScope(view, Dispatchers.Main))

    @JvmStatic
    fun launchIn(view: View, context: CoroutineContext, block: (CoroutineScope) -> Unit) =
        launchOnView(view, context, block)

    @JvmStatic
    fun runInViewScope(view: View, context: CoroutineContext, block: CoroutineScope.() -> Unit) =
        block(viewScope(view, context))

    /** Runs the suspend block on the main thread while the view stays attached. */
    @JvmStatic
    fun launchOn(view: View, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        viewScope(view, Dispatchers.Main).launch(block = block)

    /** Runs the suspend block on the given dispatcher while the view stays attached. */
    @JvmStatic
    fun scopeWhileAttached(view: View, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        viewScope(view, context).launch(block = block)

    /** Runs the block in the view's scope once the view's running animation has ended. */
    @JvmStatic
    fun onAnimationEnd(view: View, context: CoroutineContext, block: CoroutineScope.() -> Unit) {
        view.postDelayed({ block(viewScope(view, context)) }, view.animation?.duration ?: 0L)
    }
}
