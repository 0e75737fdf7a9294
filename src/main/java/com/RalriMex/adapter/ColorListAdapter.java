/*
 * Each swatch is a bare View whose background is an oval GradientDrawable filled with the parsed
 * colour. selectedColor is the only state. onBindViewHolder compares each colour with it ignoring
 * case, and a tap replaces it and rebinds every row, so the old ring thins and the new one
 * thickens.
 */
package com.RalriMex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A row of round colour swatches, one per "#RRGGBB" string. The selected colour gets a thick dark
 * ring; tapping a swatch selects it and reports (position, colour, view) to the listener.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    private final Context context;
    private final List<String> colors;
    /**
     * May match no entry, e.g. when it is null, and then no swatch gets the thick ring.
     */
    private String selectedColor;
    private RecyclerViewItemClickListener listener;

    public ColorListAdapter(Context context, List<String> colors, String selectedColor) {
        this.context = context;
        this.colors = colors;
        this.selectedColor = selectedColor;
    }

    public void setonRecycleViewItemClickListnerFiles(RecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        View swatch = new View(context);
        // 36 dp square with 6 dp margins, e.g. 72 px wide with 12 px margins at density 2.0.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (36 * density), (int) (36 * density));
        int margin = (int) (6 * density);
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        return new ColorViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        final String color = colors.get(position);
        float density = context.getResources().getDisplayMetrics().density;
        boolean selected = color.equalsIgnoreCase(selectedColor);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(color));
        // Selected swatches get a 3 dp dark grey stroke and the others a 1 dp light grey one.
        circle.setStroke((int) ((selected ? 3 : 1) * density), selected ? Color.DKGRAY : Color.LTGRAY);
        holder.itemView.setBackground(circle);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = color;
                // Every row is rebound because the previously selected position is not tracked.
                notifyDataSetChanged();
                if (listener != null) {
                    // The position is read at click time, since the one seen at bind time can be
                    // stale after list changes.
                    listener.onItemClick(holder.getAdapterPosition(), color, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ColorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
