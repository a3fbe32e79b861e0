/*
 * Fills a grid of story posters the same way as the sticker grid: addAll appends to a list owned
 * here and redraws, and each cell loads the poster's half image. A tap passes that poster's half
 * and full URLs to the listener. The full image is only passed on, never loaded here.
 */
package com.melnora.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnora.storymaker.R;
import com.melnora.storymaker.request.StoryResponse;

import java.util.ArrayList;
import java.util.List;

/** The story grid: each cell shows a poster's half image; a tap hands on its half and full URLs. */
public class Storyviewlistadaptar extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final OnClickListerner listener;
    /**
     * Only grows and keeps duplicates, so the caller decides what to append.
     */
    private final List<StoryResponse.PosterList_> posters = new ArrayList<>();

    public Storyviewlistadaptar(Context context, OnClickListerner listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addAll(List<StoryResponse.PosterList_> list) {
        posters.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.image_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final StoryResponse.PosterList_ poster = posters.get(position);
        // The placeholder fills the cell while Glide fetches the half image.
        Glide.with(context).load(poster.getHalfImage()).placeholder(R.drawable.placeholder).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured whole so both URLs come from the poster bound to this cell.
                listener.onItemClick(poster.getHalfImage(), poster.getFullImage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return posters.size();
    }

    public interface OnClickListerner {
        void onItemClick(String half, String url);
    }
}
