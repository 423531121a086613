/*
 * Holds an item view whose layout contains a RecyclerView with id recycler_view, looked up once at
 * construction so binders reach it without searching again.
 */
package app.drawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.core.R;

public class RecyclerHolder extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;
    public RecyclerHolder(@NonNull View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(R.id.recycler_view);
    }
}
