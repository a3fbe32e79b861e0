/*
 * Runs a crop loop over the picked images: onCreate reads the URIs and the count from the intent,
 * empties the shared bitmap list and shows the first image. Each tap on next draws the frame,
 * exactly as it looks on screen, into a bitmap and appends it. It then shows the next image or
 * finishes. One image view and one touch listener serve every image, so showImage first resets the
 * move, scale and turn left over from the last one.
 */
package com.melnora.storymaker.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melnora.storymaker.R;
import com.melnora.storymaker.collageviews.MultiTouchListener;
import com.melnora.storymaker.utils.Constants;

import java.util.ArrayList;

/**
 * Shows the picked images ("imgArr", "imgCount") one at a time in a crop frame, where the user
 * moves and scales each; next keeps the framed part. After the last one Constants.bitmapArray
 * holds the crops in picking order and the result is RESULT_OK; back gives RESULT_CANCELED.
 */
public class MultipleCropActiivty extends AppCompatActivity {
    FrameLayout cropFrame;
    ImageView cropImg;
    TextView nextTv;

    ArrayList<String> imgArr;
    int imgCount;
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_crop);

        cropFrame = findViewById(R.id.cropFrame);
        cropImg = findViewById(R.id.cropImg);
        nextTv = findViewById(R.id.nextTv);

        imgArr = getIntent().getStringArrayListExtra("imgArr");
        // The count, not the list's size, sets how many steps run.
        imgCount = getIntent().getIntExtra("imgCount", 0);
        Constants.bitmapArray.clear();

        cropImg.setOnTouchListener(new MultiTouchListener());
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = Bitmap.createBitmap(cropFrame.getWidth(), cropFrame.getHeight(), Bitmap.Config.ARGB_8888);
                cropFrame.draw(new Canvas(bitmap));
                Constants.bitmapArray.add(bitmap);
                // Pre-increment: with imgCount 3, the first two taps show images 1 and 2, and the
                // third makes current 3 and finishes.
                if (++current < imgCount) {
                    showImage();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        showImage();
    }

    private void showImage() {
        cropImg.setTranslationX(0);
        cropImg.setTranslationY(0);
        cropImg.setScaleX(1);
        cropImg.setScaleY(1);
        cropImg.setRotation(0);
        // With imgCount 3 the button reads Done once current is 2.
        nextTv.setText(current == imgCount - 1 ? "Done" : "Next");
        Glide.with(this).load(Uri.parse(imgArr.get(current))).into(cropImg);
    }
}
