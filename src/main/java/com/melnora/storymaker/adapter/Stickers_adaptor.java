/*
 * Shows sticker images in a grid, from a list it owns that only grows: addAll appends and redraws
 * every cell, so adding the same catalogue twice shows each sticker twice. Each cell's root view
 * is the ImageView that Glide loads the sticker URL into. A tap passes that URL to the listener
 * given at construction, which is called without a null check.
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
import com.melnora.storymaker.request.Stickercatresponse;

import java.util.ArrayList;
import java.util.List;

/** The bottom sheet's grid of sticker images; a tap hands the sticker's image URL on. */
public class Stickers_adaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final OnClickListerner listener;
    private final List<Stickercatresponse.CategoryWiseStickerList.StickerList> stickers = new ArrayList<>();

    public Stickers_adaptor(Context context, OnClickListerner listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addAll(List<Stickercatresponse.CategoryWiseStickerList.StickerList> list) {
        stickers.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.image_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String url = stickers.get(position).getStickerImage();
        // The cast holds only while the root of image_item is an ImageView.
        Glide.with(context).load(url).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL read at bind time, so it matches what this cell shows.
                listener.onItemClick(url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public interface OnClickListerner {
        void onItemClick(String str);
    }
}
