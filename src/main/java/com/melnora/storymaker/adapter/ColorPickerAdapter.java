/*
 * Paints one item view per colour int with that colour and, on a tap, passes the colour to the
 * listener that was set last; taps while no listener is set are dropped. The list is kept as
 * given, not copied, so the caller's later changes show after a notify call.
 */
package com.melnora.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnora.storymaker.R;

import java.util.List;

/** One swatch per colour, in the list's order; a tap hands that colour to the listener. */
public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Integer> colorPickerColors;
    private OnColorPickerClickListener onColorPickerClickListener;

    public ColorPickerAdapter(Context context, List<Integer> colorPickerColors) {
        this.context = context;
        this.colorPickerColors = colorPickerColors;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass, since ViewHolder is abstract and this adapter keeps nothing
        // in its holders.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.color_picker_item_list, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Final so the click listener reports the colour this view was bound to, even after the
        // view is recycled and bound again with a new listener.
        final int colorCode = colorPickerColors.get(position);
        holder.itemView.setBackgroundColor(colorCode);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onColorPickerClickListener != null) onColorPickerClickListener.onColorPickerClickListener(colorCode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }
}
