/*
 * Startup screen that fills the local story store and checks for a required app update before
 * handing off to PinActivity. On first run, when the local Item store is empty, SeedStoriesTask
 * fills it in the background from the bundled story.json and then opens PinActivity. On later
 * runs, when online, it fetches a MetaData row from Parse, saves its play_version and total_item
 * to preferences, and compares play_version with the installed versionCode. A newer store version
 * blocks the app with an update dialog; the offline, error, missing-metadata and not-newer cases
 * end in openPinActivity.
 */
package com.melsarix.freeapps.kahani.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.model.Item;
import com.melsarix.freeapps.kahani.util.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {


    TextView splashText;
    Utils util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashText = findViewById(R.id.splashText);
        util = new Utils(this);



        // The count of local items decides between first run and a return visit, so a first run
        // never queries MetaData.
        List<Item> items =  Item.listAll(Item.class);
        Log.d("DEBUG", "size " + items.size());
        if(items.size() == 0) {
            splashText.setText("Welcome,\nPlease Wait...");
            new SeedStoriesTask().execute("");
        } else {
            splashText.setText("Welcome Back,\nPlease Wait...");
            if(util.isConnectedToInternet()) {
                getMetaData();
            } else {
                // Offline returning users see the welcome text for 2000 ms before PinActivity
                // opens, since there is no metadata to wait for.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPinActivity();
                    }
                }, 2000);
            }
        }
    }


    // Seeds the local database from the bundled story.json asset
    private class SeedStoriesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            InputStream is;
            String result = null;
            try {
                is = getAssets().open("story.json");
                // The whole asset is read into one buffer sized by available(), decoded as UTF-8,
                // and parsed as an object whose results array holds the stories.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jArray = jsonObject.getJSONArray("results");
                for(int i = 0 ; i < jArray.length() ; i++) {
                    JSONObject jsonItem = jArray.getJSONObject(i);
                    String fullText = jsonItem.getString("text");
                    // The short text takes the first 180 characters and only then drops line
                    // breaks, so it can end up shorter: a 500-character story with two newlines
                    // among its first 180 characters yields 178 characters.
                    String shortText = fullText.substring(0, Math.min(fullText.length(), 180));
                    shortText =  shortText.replace("\n", "").replace("\r", "");
                    new Item(jsonItem.getString("title") , shortText , fullText , false , 0).save();
                }
                result = "";
            } catch (IOException ex) {
                Log.d("DEBUG", "IOException " + ex.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Opens PinActivity whatever the result, so a failed seed still moves on; if the store
            // stays empty, seeding runs again on the next launch.
            openPinActivity();
        }

        @Override
        protected void onPreExecute() {
            Log.d("DEBUG", "onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


    void openPinActivity() {
        Intent pinIntent = new Intent(SplashActivity.this, PinActivity.class);
        startActivity(pinIntent);
        finish();
    }


    /**
     * Back is swallowed so the user cannot leave the splash screen while seeding or the metadata
     * check is still running.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Only the first MetaData row is read; an empty result or a query error skips the version
     * check and goes straight to PinActivity.
     */
    void getMetaData() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("MetaData");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> metadata, ParseException e) {
                if (e == null) {
                    if(metadata.size() > 0) {
                        Log.d("DEBUG", "metadata loaded");
                        util.saveIntPreferences("play_version" , metadata.get(0).getInt("play_version"));
                        util.saveIntPreferences("total_item" , metadata.get(0).getInt("total_item"));
                        checkForNewVersion();
                    } else {
                        openPinActivity();
                    }
                } else {
                    Log.d("DEBUG", "Error: " + e.getMessage());
                    openPinActivity();
                }
            }
        });
    }


    private void checkForNewVersion() {
        try {
            // Compares the play_version just saved by getMetaData with the installed versionCode:
            // with 12 against 11 and the device still online, the update dialog appears, while
            // equal or lower values continue. Failing to look up this app's own package info also
            // continues to PinActivity.
            int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.d("DEBUG", "play_version = " + util.loadIntPreferences("play_version") + " versionCode = " + verCode);
            if(util.loadIntPreferences("play_version") > verCode && util.isConnectedToInternet()) {
                showCloseAppDialog(1);
            } else {
                openPinActivity();
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            openPinActivity();
        }
    }


    /**
     * Builds a non-cancelable dialog from close_app_dialog, shown full width at the bottom with
     * the screen dimmed behind it. Type 1 makes it a forced update prompt, with the rate button
     * hidden and the negative button labelled Exit App. Type 0 keeps the default texts; there, yes
     * finishes the activity and no only closes the dialog.
     */
    void showCloseAppDialog(int type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.close_app_dialog);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        TextView titleDialog = dialog.findViewById(R.id.dialogText);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        TextView rateNow = dialog.findViewById(R.id.rateNow);

        if (type == 1) {
            rateNow.setVisibility(View.GONE);
            titleDialog.setText("New update available, please update App to continue...");
            no.setText("Exit App");
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                if (type == 0) {
                    finish();
                } else if (type == 1) {
                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // The market scheme opens the store app; when no app handles it,
                        // ActivityNotFoundException falls back to the web store page, and the
                        // activity finishes either way.
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
                        startActivity(storeIntent);
                        finish();
                    } catch (ActivityNotFoundException anfe) {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));
                        startActivity(storeIntent);
                        finish();
                    }
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (type == 1) {
                    finish();
                }
            }
        });
        // Rating opens the store page but, unlike the update path, does not finish the activity.
        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
                    startActivity(storeIntent);
                } catch (ActivityNotFoundException anfe) {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));
                    startActivity(storeIntent);
                }
            }
        });
        dialog.show();
    }
}
