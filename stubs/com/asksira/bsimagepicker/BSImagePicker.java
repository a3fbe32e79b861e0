// Stand-in for the BSImagePicker library (com.asksira.bsimagepicker), which no registry we reach
// serves: written from what StoryActivity calls, not from the library.
package com.asksira.bsimagepicker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bottom sheet of the device's images (under the public Pictures and DCIM folders, newest
 * first), each drawn by the host's ImageLoaderDelegate. A tap picks or unpicks one, up to the
 * maximum; done, from the minimum on, hands the picked ones in picking order to the host.
 */
public class BSImagePicker extends BottomSheetDialogFragment {
    private final List<Uri> picked = new ArrayList<>();
    private int min = 1, max = Integer.MAX_VALUE, barColor, textColor, doneColor, overColor;
    private boolean overSelectionMessage = true;

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList, String tag);
    }

    public interface ImageLoaderDelegate {
        void loadImage(Uri imageUri, ImageView ivImage);
    }

    public static class Builder {
        private final BSImagePicker picker = new BSImagePicker();

        /**
         * The provider authority is ignored here. The library passes it to a FileProvider for the
         * photo taken from its camera tile, and this picker has no camera tile.
         */
        public Builder(String providerAuthority) {}

        /**
         * This does nothing here, so the picker is always multi-select. In the library, leaving
         * this call out gives single selection, reported through OnSingleImageSelectedListener.
         */
        public Builder isMultiSelect() { return this; }
        public Builder setMinimumMultiSelectCount(int count) { picker.min = count; return this; }
        public Builder setMaximumMultiSelectCount(int count) { picker.max = count; return this; }
        public Builder setMultiSelectBarBgColor(int colorRes) { picker.barColor = colorRes; return this; }
        public Builder setMultiSelectTextColor(int colorRes) { picker.textColor = colorRes; return this; }
        public Builder setMultiSelectDoneTextColor(int colorRes) { picker.doneColor = colorRes; return this; }
        public Builder setOverSelectTextColor(int colorRes) { picker.overColor = colorRes; return this; }
        public Builder disableOverSelectionMessage() { picker.overSelectionMessage = false; return this; }

        public BSImagePicker build() {
            return picker;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = requireContext();
        final List<File> images = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
        Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(ContextCompat.getColor(context, barColor));
        final TextView countTv = new TextView(context);
        countTv.setTextColor(ContextCompat.getColor(context, textColor));
        countTv.setText("0 selected");
        bar.addView(countTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView doneTv = new TextView(context);
        doneTv.setTextColor(ContextCompat.getColor(context, doneColor));
        doneTv.setText("Done");
        doneTv.setOnClickListener(v -> {
            if (picked.size() < min) return;
            ((OnMultiImageSelectedListener) requireActivity()).onMultiImageSelected(new ArrayList<>(picked), getTag());
            dismiss();
        });
        bar.addView(doneTv);

        final int cellHeight = (int) (120 * context.getResources().getDisplayMetrics().density);
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                return new RecyclerView.ViewHolder(imageView) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final Uri uri = Uri.fromFile(images.get(position));
                ((ImageLoaderDelegate) requireActivity()).loadImage(uri, (ImageView) holder.itemView);
                holder.itemView.setAlpha(picked.contains(uri) ? 0.4f : 1f);
                holder.itemView.setOnClickListener(v -> {
                    if (picked.contains(uri)) {
                        picked.remove(uri);
                    } else if (picked.size() < max) {
                        picked.add(uri);
                    } else {
                        countTv.setTextColor(ContextCompat.getColor(context, overColor));
                        if (overSelectionMessage) Toast.makeText(context, "Up to " + max + " images", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    countTv.setTextColor(ContextCompat.getColor(context, textColor));
                    countTv.setText(picked.size() + " selected");
                    notifyItemChanged(holder.getAdapterPosition());
                });
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid);
        return root;
    }

    private static void collect(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) collect(file, images);
            else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)")) images.add(file);
        }
    }
}
