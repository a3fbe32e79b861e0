/*
 * Runs the story editor screen: the user picks one to four gallery images, which pass through a
 * crop screen and come back as bitmaps in the shared Constants.bitmapArray to be tiled inside
 * final_relative, while text and image stickers are added to a StickerView. Story and sticker
 * catalogs are read from JSON cached in preferences, and stickers are fetched again over the
 * network when that cache is stale or absent. Saving captures final_relative from its drawing
 * cache on the main thread, writes a PNG on a background task, scans it into the media store and
 * then may share it. Sticker editing is locked before capture and unlocked again in onResume, and
 * interstitial ads are shown at random after several actions.
 */
package com.melnora.storymaker.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.asksira.bsimagepicker.BSImagePicker;
import com.melnora.storymaker.R;
import com.melnora.storymaker.adapter.ColorPickerAdapter;
import com.melnora.storymaker.adapter.Stickers_adaptor;
import com.melnora.storymaker.adapter.Storyviewlistadaptar;
import com.melnora.storymaker.collageviews.MultiTouchListener;
import com.melnora.storymaker.request.Stickercatresponse;
import com.melnora.storymaker.request.StoryResponse;
import com.melnora.storymaker.utils.AdUtils;
import com.melnora.storymaker.utils.Constants;
import com.melnora.storymaker.utils.DisplayUtil;
import com.melnora.storymaker.utils.MoreAppsUtils;
import com.melnora.storymaker.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the image picker's selection listener and thumbnail loader, so the picker reports
 * back through onMultiImageSelected and loadImage.
 */
public class StoryActivity extends BaseActivity implements BSImagePicker.OnMultiImageSelectedListener, BSImagePicker.ImageLoaderDelegate {
    /**
     * Holds every text and image sticker; shareImage locks it before capture and onResume unlocks
     * it.
     */
    StickerView sticker_view;

    /**
     * image1 to image4 are the tiles laid out by showImages for one to four picked images;
     * centerImg shows the half-size story image.
     */
    ImageView image1,image2,image3,image4,centerImg;
    /**
     * Container whose measured size drives the tile layout in showImages and whose drawing cache
     * becomes the saved image.
     */
    RelativeLayout final_relative;
    FloatingActionButton list_fb, view_fab;

    /**
     * halfImgURL feeds centerImg and fullImgURL the full-screen preview; both start from the
     * launching intent and are replaced when a story is picked in viewStoryList.
     */
    String halfImgURL;
    String fullImgURL;

    /**
     * Palette handed to ColorPickerAdapter in openTextEdit; onCreate fills it with twelve colors.
     */
    ArrayList<Integer> colorArr = new ArrayList<>();

    /**
     * Last color chosen in the text editor, kept across openings because openTextEdit does not
     * reset it; -1 is 0xFFFFFFFF, opaque white, until a color is picked.
     */
    public int colorCodeTextView = -1;
    /**
     * Stories of the cached Trending category, loaded by addData and shown by viewStoryList; stays
     * empty when no story response is cached.
     */
    List<StoryResponse.PosterList_> posterList = new ArrayList<>();
    /**
     * Fonts cycled by the text editor: index 0 is the bold app font, followed by ten asset fonts,
     * eleven in all.
     */
    ArrayList<Typeface> fontArr = new ArrayList<>();
    /**
     * Index into fontArr of the font shown in the open text editor.
     */
    int selectedPos =0;

    /**
     * Stickers of the selected category, filled by addStickerData from the cached response and
     * shown by openStickerView.
     */
    List<Stickercatresponse.CategoryWiseStickerList.StickerList> stickerArr = new ArrayList<>();

    static final String TAG = "sticker_newactivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DisplayUtil.hideStatusBar(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.story_main);

        // The firstTime flag is written right after the first interstitial, so this unconditional
        // ad shows only while the flag is unset; commit writes it synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("firstTime", false)) {
            AdUtils.showInterstitialAdFB(StoryActivity.this,MoreAppsUtils.getAdId(StoryActivity.this,"2"));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTime", true);
            editor.commit();
        }

        // nextInt(2) returns 0 or 1, so when the check passes an interstitial shows on about half
        // the visits; the same pattern follows text, sticker, story and save actions.
        if (MoreAppsUtils.isPackageInstalled(this,null)){
            if(new Random().nextInt(2) == 0){
                AdUtils.showInterstitialAdFB(StoryActivity.this,MoreAppsUtils.getAdId(StoryActivity.this,"2"));
            }
        }

        LinearLayout backLayout = findViewById(R.id.backLayout);
        LinearLayout galleryLayout = findViewById(R.id.galleryLayout);
        LinearLayout stickerLayout = findViewById(R.id.stickerLayout);
        LinearLayout editLayout = findViewById(R.id.editLayout);
        LinearLayout uploadLayout = findViewById(R.id.uploadLayout);

        list_fb = findViewById(R.id.list_fb);
        view_fab = findViewById(R.id.view_fab);

        final_relative = findViewById(R.id.final_relative);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);

        centerImg = findViewById(R.id.centerImg);
        sticker_view = findViewById(R.id.sticker_view);

        // Either extra may be absent, leaving the field null until a story is picked in
        // viewStoryList.
        fullImgURL = getIntent().getStringExtra("fullImgURL");
        halfImgURL = getIntent().getStringExtra("halfImgURL");

        Toast.makeText(this, "Please select images from gallery", Toast.LENGTH_LONG).show();

        Glide.with(StoryActivity.this).load(halfImgURL).placeholder(R.drawable.placeholder).into(centerImg);

        colorArr = new ArrayList<>();
        colorArr.add(getResources().getColor(R.color.black));
        colorArr.add(getResources().getColor(R.color.blue_color_picker));
        colorArr.add(getResources().getColor(R.color.brown_color_picker));
        colorArr.add(getResources().getColor(R.color.green_color_picker));
        colorArr.add(getResources().getColor(R.color.orange_color_picker));
        colorArr.add(getResources().getColor(R.color.red_color_picker));
        colorArr.add(getResources().getColor(R.color.red_orange_color_picker));
        colorArr.add(getResources().getColor(R.color.sky_blue_color_picker));
        colorArr.add(getResources().getColor(R.color.violet_color_picker));
        colorArr.add(getResources().getColor(R.color.white));
        colorArr.add(getResources().getColor(R.color.yellow_color_picker));
        colorArr.add(getResources().getColor(R.color.yellow_green_color_picker));

        fontArr.add(getSensationBold());
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font7.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font1.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font2.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font3.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font4.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font5.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font6.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font8.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font9.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font10.ttf"));

        // Each tile gets its own MultiTouchListener instance rather than one shared listener.
        image1.setOnTouchListener(new MultiTouchListener());
        image2.setOnTouchListener(new MultiTouchListener());
        image3.setOnTouchListener(new MultiTouchListener());
        image4.setOnTouchListener(new MultiTouchListener());

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's authority is the package name plus .fileprovider, which has to
                // match the FileProvider the app declares; at most four images are allowed because
                // showImages lays out no more than four tiles, and the chosen URIs arrive in
                // onMultiImageSelected.
                String packageName = getPackageName();
                BSImagePicker multiSelectionPicker = new BSImagePicker.Builder(packageName + ".fileprovider")
                        .isMultiSelect()
                        .setMinimumMultiSelectCount(1)
                        .setMaximumMultiSelectCount(4)
                        .setMultiSelectBarBgColor(android.R.color.white)
                        .setMultiSelectTextColor(R.color.primary_text)
                        .setMultiSelectDoneTextColor(R.color.colorAccent)
                        .setOverSelectTextColor(R.color.error_text)
                        .disableOverSelectionMessage()
                        .build();
                multiSelectionPicker.show(getSupportFragmentManager(), "picker");
            }
        });

        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog();
            }
        });

        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStickerView();
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTextEdit();
            }
        });

        view_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoryView();
            }
        });

        list_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStoryList();
            }
        });

        // Delete, zoom and flip handles for stickers; the second argument of each is the library's
        // position for that icon.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        sticker_view.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        // Editing stays unlocked here, and constrained mode keeps stickers inside the view's
        // bounds.
        sticker_view.setLocked(false);
        sticker_view.setConstrained(true);

        sticker_view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // A clicked text sticker is put back through replace and redrawn; image stickers
                // only log.
                if (sticker instanceof TextSticker) {
                    sticker_view.replace(sticker);
                    sticker_view.invalidate();
                }
                Log.d(TAG, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }
        });

        // Both catalogs load last, after every view is bound; addStickerData may start a network
        // fetch that fills stickerArr later.
        addData();

        addStickerData();
    }

    @Override
    public void loadImage(Uri imageUri, ImageView ivImage) {
        Glide.with(this).load(imageUri).into(ivImage);
    }

    /**
     * Opens a full-screen focusable popup with a text field, a font switcher and a color strip;
     * the font restarts at index 0 on every opening, while the color carries over from the last
     * one.
     */
    public void openTextEdit(){

        selectedPos=0;
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.font_editor_sheet, null);
        final EditText et = popupView.findViewById(R.id.add_text_edit_text);
        final ImageView doneTv = popupView.findViewById(R.id.add_text_done_tv);
        final TextView fontStyleTv = popupView.findViewById(R.id.fontStyleTv);

        RecyclerView colorRecyclerView = popupView.findViewById(R.id.add_text_color_picker_recycler_view);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        colorRecyclerView.setHasFixedSize(true);

        // Label and input share one typeface, so the label previews the font the sticker will get.
        fontStyleTv.setTypeface(fontArr.get(selectedPos));
        et.setTypeface(fontArr.get(selectedPos));

        fontStyleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps round: with eleven fonts, stepping from index 10 gives 11, which is not
                // below the size, so it resets to 0.
                selectedPos++;
                if (selectedPos>=fontArr.size())selectedPos=0;

                fontStyleTv.setTypeface(fontArr.get(selectedPos));
                et.setTypeface(fontArr.get(selectedPos));
            }
        });

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorArr);
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                // The picked color tints the input at once and is stored in the field that Done
                // reads.
                et.setTextColor(colorCode);
                colorCodeTextView = colorCode;
            }
        });
        colorRecyclerView.setAdapter(colorPickerAdapter);
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // Setting a background drawable lets touches outside the focusable popup and the back key
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);

        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The font is read back from the input field, so the sticker uses whichever font
                // was last cycled; the keyboard is hidden with the tapped view's window token
                // before the popup closes.
                addText(et.getText().toString(),colorCodeTextView,et.getTypeface());
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds a centered TextSticker from the editor's values; empty text adds nothing, but the
     * random interstitial check still runs.
     */
    public void addText(String text, int colorCodeTextView,Typeface typeface) {
        if (!text.isEmpty()) {

            TextSticker sticker = new TextSticker(this);
            sticker.setText(text);
            sticker.setTextColor(colorCodeTextView);
            sticker.setTypeface(typeface);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            // resizeText fits the text to the sticker before it is handed to the view.
            sticker.resizeText();
            sticker_view.addSticker(sticker);
        }
        if (MoreAppsUtils.isPackageInstalled(this,null)){
            if(new Random().nextInt(2) == 0){
                AdUtils.showInterstitialAdFB(StoryActivity.this,MoreAppsUtils.getAdId(StoryActivity.this,"2"));
            }
        }
    }

    /**
     * Fills stickerArr from the cached sticker response unless that cache is missing or older than
     * Constants.STICKER_TIME_DIFF_MIN minutes, in which case getAllStickers fetches and stores it
     * and then calls this method again.
     */
    public void addStickerData(){
        long timeDiffMin = Utils.getPref(this, Constants.STICKER_TIME_DIFF_KEY,0L);
        // With no stored fetch time the current minute stands in, so the difference is 0 and the
        // cache is tried first.
        if (timeDiffMin<=0)timeDiffMin = Utils.convertMillToMinutes(System.currentTimeMillis());
        long difference = Utils.convertMillToMinutes(System.currentTimeMillis())-timeDiffMin;
        // Example: a fetch stored at minute 1000 and a current minute of 1000 plus the limit plus
        // one give a difference above the limit, so a fetch starts and the cache is not read.
        if(difference!=0 && difference >Constants.STICKER_TIME_DIFF_MIN) {
            getAllStickers();
            return;
        }
        String selectedSticker = Utils.getPref(this, Constants.selectedStickerResponse,"");
        // A stored literal "null", which Gson writes for a null object, counts as no cache.
        if (selectedSticker.equalsIgnoreCase("null") || Utils.nullSafe(selectedSticker).isEmpty()) {
            getAllStickers();
            return;
        }
        Stickercatresponse response = new Gson().fromJson( selectedSticker,Stickercatresponse.class);

        // Only the first category whose id equals "25", ignoring case, is copied; if none matches,
        // stickerArr keeps its earlier content, and an empty category list shows a retry toast.
        if (response.getCategoryWiseStickerList().size()> 0) {
            for (int x=0;x<response.getCategoryWiseStickerList().size();x++){

                if (response.getCategoryWiseStickerList().get(x).getCategoryId().equalsIgnoreCase("25")){
                    stickerArr.clear();
                    stickerArr.addAll(response.getCategoryWiseStickerList().get(x).getStickerList());
                    return;
                }
            }
        }
        else {
            Toast.makeText(this, "Please Try Again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the whole sticker catalog asynchronously through the retrofit call; a response with
     * a body is cached as JSON along with the fetch minute and read back by addStickerData, while
     * a failure only logs and leaves stickerArr unchanged.
     */
    private void getAllStickers() {
        Call<Stickercatresponse> call = requestAPI.getAllStickers();
        call.enqueue(new Callback<Stickercatresponse>() {
            @Override
            public void onResponse(Call<Stickercatresponse> call, Response<Stickercatresponse> response) {
                // A server error has no body and is not cached, so the reread cannot loop.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Utils.setPref(StoryActivity.this, Constants.selectedStickerResponse, new Gson().toJson(response.body()));
                // The fetch time is stored in minutes just before the reread, so the following
                // addStickerData sees a difference of 0 and reads the cache instead of fetching
                // again.
                Utils.setPref(StoryActivity.this, Constants.STICKER_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                addStickerData();
            }

            @Override
            public void onFailure(Call<Stickercatresponse> call, Throwable t) {
                // No retry or message follows, so an empty stickerArr just gives an empty sticker
                // sheet.
                Log.e("getallstickererror", "" + t.getLocalizedMessage());
            }
        });
    }



    /**
     * Shows a bottom sheet with a three-column grid of stickerArr; tapping an item downloads that
     * URL as a bitmap and adds it as a DrawableSticker once it is ready.
     */
    public void openStickerView(){
        final View popUpView = getLayoutInflater().inflate(R.layout.chooser_bottom_sheet, null);

        RecyclerView stickerRv = popUpView.findViewById(R.id.stickerRv);
        BottomSheetDialog picker_dialog = new BottomSheetDialog(this);

        picker_dialog.setContentView(popUpView);
        picker_dialog.show();

        final Stickers_adaptor adapter = new Stickers_adaptor(this, new Stickers_adaptor.OnClickListerner() {
            @Override
            public void onItemClick(String str) {
                Glide.with(StoryActivity.this).asBitmap().load(str).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                       sticker_view.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), resource)));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}
                });
                // The sheet closes at once, before the bitmap arrives, so the sticker appears a
                // moment later; a failed load adds nothing because only onResourceReady adds.
                picker_dialog.dismiss();

                if (MoreAppsUtils.isPackageInstalled(StoryActivity.this,null)){
                    if(new Random().nextInt(2) == 0){
                        AdUtils.showInterstitialAdFB(StoryActivity.this,MoreAppsUtils.getAdId(StoryActivity.this,"2"));
                    }
                }
            }
        });

        stickerRv.setLayoutManager(new GridLayoutManager(this, 3,GridLayoutManager.VERTICAL,false));
        stickerRv.setAdapter(adapter);

        if (stickerArr.size() > 0) {
            // The shuffle reorders the field in place, so each opening starts from the order left
            // by the previous one.
            Collections.shuffle(stickerArr);
            // The adapter is filled after it is attached to the grid, and only when there are
            // stickers to show.
            adapter.addAll(stickerArr);
        }

    }

    /**
     * Loads posterList from the story response cached in preferences; unlike stickers, nothing is
     * fetched here, so a missing cache leaves posterList empty.
     */
    private void addData() {

        String selectedStory = Utils.getPref(getActivity(), Constants.selectedStoryResponse,"");
        if (selectedStory.equalsIgnoreCase("null") || Utils.nullSafe(selectedStory).isEmpty()) return;

        StoryResponse response = new Gson().fromJson( selectedStory,StoryResponse.class);

        if (response.getPosterList().size()> 0) {

            for (int x=0;x<response.getPosterList().size();x++){

                // Names are compared ignoring case; the first Trending match replaces the list and
                // ends the scan.
                if (response.getPosterList().get(x).getPosterCategoryName().equalsIgnoreCase("Trending")){
                    posterList.clear();
                    posterList.addAll(response.getPosterList().get(x).getPosterList());
                    return;
                }

            }
        }
    }

    /**
     * Full-screen popup listing posterList in a three-column staggered grid under a banner ad; a
     * pick swaps both story URLs and reloads centerImg.
     */
    public void viewStoryList(){
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.openlist_view, null);
        final RecyclerView listRv = popupView.findViewById(R.id.listRv);

        LinearLayout adcontainer=popupView.findViewById(R.id.banner_container);
        AdUtils.showBannerAdFB(StoryActivity.this,adcontainer,MoreAppsUtils.getAdId(StoryActivity.this,"1"));

        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);

        final Storyviewlistadaptar adapter = new Storyviewlistadaptar(this, new Storyviewlistadaptar.OnClickListerner() {
            @Override
            public void onItemClick(String half, String url) {
                fullImgURL = url;
                halfImgURL = half;
                Glide.with(StoryActivity.this).load(half).placeholder(R.drawable.placeholder).into(centerImg);
                popupWindow.dismiss();

                if (MoreAppsUtils.isPackageInstalled(StoryActivity.this,null)){
                    if(new Random().nextInt(2) == 0){
                        AdUtils.showInterstitialAdFB(StoryActivity.this,MoreAppsUtils.getAdId(StoryActivity.this,"2"));
                    }
                }
            }
        });

        listRv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        listRv.setHasFixedSize(true);
        listRv.setNestedScrollingEnabled(false);
        listRv.setAdapter(adapter);

        // Shuffling posterList in place means each opening starts from the order the previous one
        // left.
        Collections.shuffle(posterList);
        adapter.addAll(posterList);
    }

    /**
     * Previews fullImgURL in a full-screen popup with a banner ad, using the same popup setup as
     * the other editors.
     */
    public void openStoryView(){
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.openstory_view, null);
        final ImageView storyImg = popupView.findViewById(R.id.centerImg);

        LinearLayout adcontainer=popupView.findViewById(R.id.banner_container);
        AdUtils.showBannerAdFB(StoryActivity.this,adcontainer,MoreAppsUtils.getAdId(StoryActivity.this,"1"));
        Glide.with(StoryActivity.this).load(fullImgURL).placeholder(R.drawable.placeholder).into(storyImg);

        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);
    }

    /**
     * Passes the picked URIs as strings, with their count, to the crop screen under request code
     * 1, which onActivityResult checks; the cropped bitmaps come back through
     * Constants.bitmapArray rather than the result intent.
     */
    public void openCropImages(List<Uri> uris) {
        ArrayList<String> str = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            str.add(uris.get(i).toString());
        }
        Intent intent = new Intent(this, MultipleCropActiivty.class);
        intent.putExtra("imgCount", uris.size());
        intent.putStringArrayListExtra("imgArr", str);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (Constants.bitmapArray != null && Constants.bitmapArray.size() > 0) {
                    showImages(Constants.bitmapArray);
                } else {
                    Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tiles one to four bitmaps over final_relative's measured size by giving each tile its own
     * size and margins; any other count changes nothing. Measured sizes are 0 until the container
     * has been laid out.
     */
    private void showImages(ArrayList<Bitmap> imagesArray) {

        if (imagesArray.size()==1){

            // A single image uses only image2, sized to the whole of final_relative.
            image2.setLayoutParams(new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight()));
            image2.setVisibility(View.VISIBLE);
            image1.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            Glide.with(this).load(imagesArray.get(0)).into(image2);
        }
        else if (imagesArray.size()==2){

            // Two images split the height: image1 on top, and image4 below it with a top margin of
            // half the height.
            image1.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image3.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);

            Glide.with(this).load(imagesArray.get(0)).into(image1);
            Glide.with(this).load(imagesArray.get(1)).into(image4);

            final RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight() / 2);
            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight() / 2);
            params2.setMargins(0, final_relative.getMeasuredHeight() / 2, 0, 0);

            image1.setLayoutParams(params1);
            image4.setLayoutParams(params2);

        }else if (imagesArray.size()==3){

            // Example for a 1080 by 1920 container: image1 is 540 by 960 at the origin, image2 is
            // 540 by 960 at left margin 540, and image4 is 1080 by 960 at top margin 960.
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image3.setVisibility(View.GONE);

            Glide.with(this).load(imagesArray.get(0)).into(image1);
            Glide.with(this).load(imagesArray.get(1)).into(image2);
            Glide.with(this).load(imagesArray.get(2)).into(image4);

            final RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2, final_relative.getMeasuredHeight() / 2);
            final RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2, final_relative.getMeasuredHeight() / 2);
            final RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight() / 2);

            param1.setMargins(0, 0, 0, 0);
            param2.setMargins(final_relative.getMeasuredWidth()/2, 0, 0, 0);
            param3.setMargins(0, final_relative.getMeasuredHeight() / 2, 0, 0);

            image1.setLayoutParams(param1);
            image2.setLayoutParams(param2);
            image4.setLayoutParams(param3);

        }else if (imagesArray.size()==4){
            // Four equal quarters: left and top margins of 0 or half the size place image1 to
            // image4 in reading order.
            image1.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);

            final RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2, final_relative.getMeasuredHeight() / 2);
            final RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2, final_relative.getMeasuredHeight() / 2);
            final RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2, final_relative.getMeasuredHeight() / 2);
            final RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2, final_relative.getMeasuredHeight() / 2);

            param1.setMargins(0, 0, 0, 0);
            param2.setMargins(final_relative.getMeasuredWidth()/2, 0, 0, 0);
            param3.setMargins(0, final_relative.getMeasuredHeight() / 2, 0, 0);
            param4.setMargins(final_relative.getMeasuredWidth()/2, final_relative.getMeasuredHeight() / 2, 0, 0);

            Glide.with(this).load(imagesArray.get(0)).into(image1);
            Glide.with(this).load(imagesArray.get(1)).into(image2);
            Glide.with(this).load(imagesArray.get(2)).into(image3);
            Glide.with(this).load(imagesArray.get(3)).into(image4);

            image1.setLayoutParams(param1);
            image2.setLayoutParams(param2);
            image3.setLayoutParams(param3);
            image4.setLayoutParams(param4);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sticker_view.setLocked(false);
    }

    @Override
    public void onMultiImageSelected(List<Uri> uriList, String tag) {
        openCropImages(uriList);
    }

    /**
     * Centered dialog with no title and three share buttons; each one closes the dialog and then
     * calls shareImage with the key that the save callback tests.
     */
    public void finalDialog(){

        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;

        // Android requires requestWindowFeature to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sharedialoge);
        dialog.setCanceledOnTouchOutside(true);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView save_txt = window.findViewById(R.id.save_txt);
        save_txt.setTypeface(getSensationBold());

        final AppCompatImageButton album_layout = window.findViewById(R.id.album_layout);
        final AppCompatImageButton insta_layout = window.findViewById(R.id.insta_layout);
        final AppCompatImageButton other_layout =window. findViewById(R.id.other_layout);

        album_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareImage("other");
            }
        });

        insta_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareImage("instagram");
            }
        });

        other_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareImage("share");
            }
        });

        dialog.show();
    }

    /**
     * Asks for write storage permission through Dexter; on grant it locks the sticker view and
     * starts SaveTask, whose constructor captures the layout on the main thread before the save
     * runs in the background.
     */
    public void shareImage(String pckg){

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        sticker_view.setLocked(true);

                        // The file name is the current epoch milliseconds plus .png inside a
                        // folder named after the app, so successive saves get distinct names
                        // unless made within the same millisecond.
                        new SaveTask(StoryActivity.this,getResources().getString(R.string.app_name), System.currentTimeMillis()+".png", null, pckg).execute();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A plain denial does nothing; only a permanent denial opens the settings
                        // dialog.
                        if (response.isPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues straight to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Snapshots final_relative through its drawing cache, taking a copy with createBitmap before
     * destroyDrawingCache is called; it reads a view, so it must run on the main thread.
     */
    public Bitmap getFinalBitmap() {

        final_relative.setDrawingCacheEnabled(true);
        final_relative.buildDrawingCache();

        Bitmap map = final_relative.getDrawingCache();
        Bitmap newBitmap = Bitmap.createBitmap(map,0,0,map.getWidth(),map.getHeight());
        final_relative.destroyDrawingCache();

        Canvas bitmapHolder = new Canvas(newBitmap);
        bitmapHolder.drawBitmap(newBitmap, 0, 0, null);
        bitmapHolder.save();
        bitmapHolder.restore();

        return newBitmap;
    }

    /**
     * Background save: the constructor captures the bitmap and creates a Handler, onPreExecute
     * calls showDialog, doInBackground writes the file and onPostExecute calls dismissDialog;
     * sharing happens later, from the media scan callback.
     */
    private class SaveTask extends AsyncTask<Void, Void, Integer> {

        private final String mFolderName;
        private final String mFileName;
        private final Bitmap finalBitmap;
        /**
         * Created in the constructor, so it is bound to the looper of the thread that builds
         * SaveTask, the main thread when called from shareImage, and lets the scan callback and
         * error path post UI work.
         */
        public final Handler mHandler;
        /**
         * Share key from finalDialog: "other", "instagram" or "share".
         */
        private String mPckg;

        @Override
        public void onPreExecute() {
            showDialog();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissDialog();
        }

        public SaveTask(StoryActivity storyActivity, String folderName, String fileName, Bitmap bitmap, String pckg) {
            this(folderName, fileName, 0, 0, bitmap);
            // mPckg is set after the delegated constructor has already taken the snapshot.
            mPckg = pckg;
        }

        /**
         * Captures the current story layout to be saved.
         *
         * @param folderName folder inside the pictures directory
         * @param fileName   name of the file to store
         */
        public SaveTask(String folderName, String fileName, int orientation, int angle, Bitmap bitmap) {
            mFolderName = folderName;
            mFileName = fileName;

            finalBitmap = getFinalBitmap();

            mHandler = new Handler();
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Always returns 0; onPostExecute dismisses the dialog as soon as the file is written,
            // before the media scan finishes.
            saveImage(mFolderName, mFileName, finalBitmap);
            return 0;
        }

        /**
         * Stores the image as PNG in the public pictures directory and scans it into the media store.
         */
        private void saveImage(String folderName, String fileName, Bitmap image) {
            // The target path is the public Pictures directory, then the folder name, then the
            // file name; mkdirs creates the folder when it is missing.
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File mFile = new File(storageDir, folderName + "/" + fileName);
            try {
                mFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(mFile);
                // PNG is lossless, so the quality value of 100 does not change the output.
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // The scan callback supplies the media-store URI that the share intent streams, so
                // sharing waits for the scan; posting through mHandler moves the UI work onto the
                // handler's thread.
                MediaScannerConnection.scanFile(StoryActivity.this, new String[]{mFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Image saved successfully!", Toast.LENGTH_LONG).show();
                                // "other" (the album button) only saves.
                                Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
                                try {
                                    // Setting the package sends the image straight to that app; if
                                    // the app is missing, startActivity throws
                                    // ActivityNotFoundException and the toast below shows.
                                    if (mPckg.equals("instagram")) {
                                        startActivity(send.setPackage("com.instagram.android"));
                                    } else if (mPckg.equals("share")) {
                                        startActivity(Intent.createChooser(send, "Share"));
                                    }
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getBaseContext(), "Instagram is not installed", Toast.LENGTH_LONG).show();
                                }
                                if (MoreAppsUtils.isPackageInstalled(StoryActivity.this,null)){
                                    if(new Random().nextInt(2) == 0){
                                        AdUtils.showInterstitialAdFB(StoryActivity.this,MoreAppsUtils.getAdId(StoryActivity.this,"2"));
                                    }
                                }
                            }
                        });
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the user is told on the handler's thread, and no share
                // follows.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "Image not saved", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
