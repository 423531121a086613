/*
 * Renders drawer menu entries in a RecyclerView, choosing a plain row or a row with a switch from
 * each item's type. onCreateViewHolder inflates a layout for the view type, the holder looks up
 * the title, the icon and, for switch rows, the switch, and onBindViewHolder fills them from the
 * item list and colors them from the drawer style. Clicks on any row go to the optional listener
 * field, which callers assign after construction.
 */
package app.drawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.core.R;
import com.android.aluaide.core.config.ThemeConfig;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.loader.Loader;
import com.android.aluaide.core.ui.ViewShader;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * The list is held, not copied; getItemCount and getItemViewType read it directly, so any
     * change to it needs an adapter notify.
     */
    public List<ViewConfig.DrawerBean.ListBean> items;
    public OnDrawerItemClickListener listener;
    public Loader imageLoader;
    /**
     * The style's color strings go through Color.parseColor on every bind, so they must be in a
     * form it accepts such as "#RRGGBB", or binding throws IllegalArgumentException.
     */
    public ThemeConfig.DrawerStyleBean style;
    public ViewShader shader;

    public int viewType;

    public DrawerAdapter(Activity activity, List<ViewConfig.DrawerBean.ListBean> items, Loader imageLoader, ThemeConfig.DrawerStyleBean style, ViewShader shader) {
        this.activity = activity;
        this.items = items;
        this.imageLoader = imageLoader;
        this.style = style;
        this.shader = shader;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int res;
        // View type 1 selects the switch layout and 0 the plain layout; the value comes from
        // getItemViewType, that is, the item's getType().
        switch (viewType) {
            case 1:
                res = R.layout.list_item_drawer_switch;
                break;

            case 0:
                res = R.layout.list_item_drawer;
                break;
            default:
                res = -1;
        }
        View v = activity.getLayoutInflater().inflate(res, parent, false);
        return new DrawerViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DrawerViewHolder viewHolder = (DrawerViewHolder) holder;
        ViewConfig.DrawerBean.ListBean item = items.get(position);
        imageLoader.loadImage(viewHolder.iconView, item.getIcon());
        // Tint and text color are set on every bind, so a recycled row always carries the current
        // style and never the one from its previous item.
        int tint = Color.parseColor(style.getItemIconTint());
        viewHolder.iconView.setColorFilter(tint);
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.titleView.setTextColor(Color.parseColor(style.getItemTextColor()));
        // Only type-1 holders looked up switchView, so the switch is touched only for that type;
        // on other holders the field stays null.
        if (viewHolder.viewType == 1) {
            viewHolder.switchView.setChecked(item.isChecked());
            shader.tintSwitch(viewHolder.switchView);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView iconView;
        public SwitchCompat switchView;
        /**
         * The type given at creation, kept so bind can tell whether switchView was looked up.
         */
        public int viewType;

        public DrawerViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
            if (viewType == 1) {
                switchView = itemView.findViewById(R.id.list_switch);
            }

            // The whole row is the click target; onClick reports getAdapterPosition, which is
            // RecyclerView.NO_POSITION while the row is being removed.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onDrawerItemClick(null, DrawerAdapter.this.viewType , getAdapterPosition());
            }
        }
    }
}
