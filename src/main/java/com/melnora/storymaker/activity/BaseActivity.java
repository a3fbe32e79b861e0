/*
 * Gives every screen that extends it one Retrofit client for the sticker API, built in onCreate
 * from the base_url string resource, with Gson turning the JSON into response objects. The
 * progress dialog is kept in a field so that dismissDialog can close whatever showDialog last
 * opened. The permission dialog sends the user to this package's page in the system settings.
 */
package com.melnora.storymaker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melnora.storymaker.R;
import com.melnora.storymaker.request.RequestAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared by the app's screens: the sticker server API, the title font, the progress dialog and
 * the dialog that leads to this app's settings page.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs, so a subclass must call super.onCreate before it makes any
     * request.
     */
    public RequestAPI requestAPI;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestAPI = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RequestAPI.class);
    }

    public Typeface getSensationBold() {
        return Typeface.createFromAsset(getAssets(), "fonts/sensation_bold.ttf");
    }

    public void showDialog() {
        // Indeterminate and not cancelable, so back can't close it; it stays until dismissDialog
        // is called.
        progressDialog = ProgressDialog.show(this, null, "Please wait...", true, false);
    }

    public void dismissDialog() {
        // Does nothing when showDialog was never called or the dialog is already gone.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Need Permissions")
                .setMessage("This app needs storage permission to save images. You can grant it in app settings.")
                .setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The package-scheme URI names this app, so settings opens on its own
                        // page.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public Activity getActivity() {
        return this;
    }
}
