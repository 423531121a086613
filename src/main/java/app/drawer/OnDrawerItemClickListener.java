/*
 * Callback for drawer row clicks; DrawerAdapter passes a null list, a view type and the row's
 * adapter position.
 */
package app.drawer;

import com.android.aluaide.core.config.ViewConfig;

import java.util.List;

public interface OnDrawerItemClickListener {
    void onDrawerItemClick(List<List<ViewConfig.DrawerBean.ListBean>> list, int viewType, int position);
}
