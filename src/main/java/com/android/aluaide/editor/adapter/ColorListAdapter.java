/*
 * Shows a JSON array of color strings as a row of circle images, one per array entry. Each bind
 * reads the entry at that position, parses it as a color and sets it as a ColorDrawable on the
 * holder's image. setColors swaps the whole array and redraws every row, because no per-item
 * change is tracked. The item count always follows the current array's length, so the array must
 * not be null when RecyclerView asks for it.
 */
package com.android.aluaide.editor.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    /**
     * Each entry is read as a color string such as "#FF0000" and passed to Color.parseColor.
     */
    private JSONArray colors;

    public ColorListAdapter(JSONArray colors) {
        this.colors = colors;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        ColorDrawable drawable = null;
        try {
            String color = colors.getString(position);
            drawable = new ColorDrawable(Color.parseColor(color));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.getImageView().setImageDrawable(drawable);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_circle_image, parent, false);
        return new ColorViewHolder(view);
    }

    public void setColors(JSONArray colors) {
        this.colors = null;
        this.colors = colors;
        // A full refresh is needed because a new array can differ in both length and content.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.length();
    }

    /**
     * Caches the R.id.value image view from the item layout so each bind does not look it up
     * again.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.value);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
