/*
 * Shows the locally stored stories in a newest-first list and pulls more from the Parse "Item"
 * class on demand. onCreate wires the list, bumps a launch counter, preloads an interstitial ad
 * and builds two dialogs, then checkForNewData compares the local row count with a stored total to
 * offer a download. getFromServer queries the server and hands the result to SaveStoriesTask
 * through the itemList field. That task stores each story off the main thread, then rebuilds the
 * adapter from the database. The launch counter is read again in onBackPressed to decide whether
 * back opens the exit dialog or needs a double press.
 */
package com.melsarix.freeapps.kahani.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.adapter.SimpleRecyclerAdapter;
import com.melsarix.freeapps.kahani.model.Item;
import com.melsarix.freeapps.kahani.util.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    Utils util;
    /**
     * Public static and reassigned by every getItemFromDB call, so it holds the same list the
     * current adapter was built from, newest first.
     */
    public static List<Item> items;
    SimpleRecyclerAdapter adapter;
    /**
     * Latest server result; written by the query callback and read by SaveStoriesTask in both
     * doInBackground and onPostExecute.
     */
    public List<ParseObject> itemList;
    MaterialDialog progressDialog, yesNoDialog;
    InterstitialAd mInterstitialAd;
    LinearLayoutManager linearLayoutManager;
    /**
     * Static flag consumed by onResume: when true, the next resume clears it and shows the
     * interstitial if one has finished loading.
     */
    public static boolean isShowAd = false;
    public static Toolbar toolbar;
    /**
     * Time in ms of the previous back press that reached the double-press branch; static, so it is
     * shared by every instance of this activity in the process.
     */
    private static long back_pressed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        util = new Utils(MainActivity.this);

        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Fills the list from the local database alone, before any server call is made.
        setAdapterToList();

        // launch counter, used by onBackPressed to decide when to show the exit dialog
        int count = util.loadIntPreferences("count");
        // If the stored value is 3, this launch saves 4, and onBackPressed then shows the exit
        // dialog because 4 % 4 == 0.
        count = count + 1;
        util.saveIntPreferences("count", count);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_ad_unit_id));
        // Reloads after each close, so a fresh ad can be ready for the next onResume that finds
        // isShowAd set.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();

            }

        });
        // First load; onResume only shows the ad once isLoaded() is true.
        requestNewInterstitial();


        MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this)
                .title("Downloading")
                .content("Please wait downloading new stories...")
                .progress(true, 0);

        // Built once and reused: getFromServer shows it, and both the query's error path and
        // onPostExecute dismiss it.
        progressDialog = builder.build();

        // Not cancelable, so the user must pick YES (dismiss and download) or LATER (dismiss
        // only).
        MaterialDialog.Builder yesNoBuilder = new MaterialDialog.Builder(MainActivity.this)
                .title("New Stories Available")
                .cancelable(false)
                .positiveText("YES")
                .negativeText("LATER")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        yesNoDialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        yesNoDialog.dismiss();
                        getFromServer();
                    }
                })
                .content("New stories added to server. Do you want to download latest stories now ?");

        yesNoDialog = yesNoBuilder.build();

        // Runs last because it may show yesNoDialog, which has to be built first.
        checkForNewData();
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private List<Item> getItemFromDB() {
        // Reverses the order returned by listAll in place, so the last row it returns is shown
        // first.
        items = Item.listAll(Item.class);
        Collections.reverse(items);
        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The method returns true below for every id, including ones not handled here.
        switch (item.getItemId()) {
            case R.id.action_sync:
                getFromServer();
                break;


            case R.id.action_post:
                Intent i = new Intent(MainActivity.this, PostActivity.class);
                startActivity(i);
                break;
            case R.id.action_rateus:
                // Tries the store app's market scheme first; if no activity handles it, falls back
                // to the web store page for the same package.
                String appPackageName = getPackageName();
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(storeIntent);
                } catch (ActivityNotFoundException anfe) {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(storeIntent);
                }
                break;
        }
        return true;
    }


    /**
     * Fetches up to 10 verified stories, oldest first, starting past an offset derived from the
     * local row count; the progress dialog stays up until SaveStoriesTask or the error path
     * dismisses it.
     */
    void getFromServer() {
        progressDialog.show();
        Log.d("DEBUG", "getFromServer");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Item");
        query.addAscendingOrder("createdAt");
        query.whereEqualTo("isVerified", true);
        query.setLimit(10);
        long numberOfItems = Item.count(Item.class, null, null);
        // The offset is the local row count minus 103: with 110 stored rows, the query skips the
        // first 7 server rows and returns up to 10 after them in createdAt order.
        query.setSkip((int) numberOfItems - 103);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> itemList, ParseException e) {
                if (e == null) {

                    // The callback parameter shadows the field, hence MainActivity.this; the
                    // result travels through the field, and the string given to execute is ignored
                    // by doInBackground.
                    MainActivity.this.itemList = itemList;
                    new SaveStoriesTask().execute("");


                } else {
                    Log.d("DEBUG", "Error: " + e.getMessage());
                    progressDialog.dismiss();
                    new MaterialDialog.Builder(MainActivity.this)
                            .title("Oops").content("There is something wrong, please try later")
                            .positiveText("OK").show();
                }
            }
        });

    }

    /**
     * Persists fetched stories off the main thread and reports back on it; doInBackground returns
     * "1" on success or a message when the list is null or empty, and onPostExecute only tests for
     * "1".
     */
    private class SaveStoriesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d("DEBUG", "doInBackground");
            String s;
            if (itemList != null && itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {
                    ParseObject jo = itemList.get(i);
                    String fullText = jo.getString("text");
                    // The preview is cut to 180 characters before line breaks are removed, so a
                    // 250-character text with two newlines in that range gives a 178-character
                    // preview; shorter texts are kept whole.
                    String shortText = fullText.substring(0, Math.min(fullText.length(), 180)).replace("\n", "").replace("\r", "");

                    String title = jo.getString("title").replace("\n", "").replace("\r", "");
                    // One new row per fetched story, so the local count grows by itemList.size(),
                    // which raises the next query's skip by the same amount.
                    Item ii = new Item(title, shortText, fullText, false, 1);
                    ii.save();
                }

                Log.d("DEBUG", "total item inserted to db " + itemList.size());
                s = "1";
            } else {
                s = "No new item found, try Tomorrow !!";
            }

            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("DEBUG", "onPostExecute");
            String title, msg;
            // Only the success marker rebuilds the adapter, reloading from the database so the
            // newly saved rows are included.
            if (result.equalsIgnoreCase("1")) {
                title = "Updated";
                msg = "added " + itemList.size() + " new stories";
                setAdapterToList();
            } else {
                title = "Up to date !";
                msg = "Your database is already up to date";
            }

            progressDialog.dismiss();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this)
                    .title(title).content(msg)
                    .positiveText("OK");
            MaterialDialog dialog = builder.build();
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
            Log.d("DEBUG", "onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows so changes made while away, such as the read flag saved in the click
        // handler, are shown.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (isShowAd && mInterstitialAd != null) {
            // Cleared before showing, so each setting of the flag yields at most one ad.
            isShowAd = false;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }


    @Override
    public void onBackPressed() {

        // Launch counts 4, 8, 12 and so on route back to the exit dialog; other counts need two
        // presses within 2000 ms, e.g. presses at t=0 and t=1500 finish, while t=0 and t=2500 only
        // show the toast again.
        if (util.loadIntPreferences("count") > 0 && util.loadIntPreferences("count") % 4 == 0) {
            showCloseAppDialog(0);
        } else {
            int periodTime = 2000;
            if (back_pressed + periodTime > System.currentTimeMillis())
                finish();
            else
                Toast.makeText(getBaseContext(), "Press once again to exit!",
                        Toast.LENGTH_SHORT).show();
            // Stored after either outcome, so every press opens a new 2-second window.
            back_pressed = System.currentTimeMillis();
        }

    }

    /**
     * type 0 is the exit prompt: yes finishes, no just closes, rate now opens the store. type 1
     * hides rate now and turns it into an update prompt: yes opens the store page, no (relabelled
     * Exit App) finishes.
     */
    void showCloseAppDialog(final int type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // Transparent window background, so only the drawing of close_app_dialog shows.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.close_app_dialog);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        // Assignment replaces all window flags with FLAG_DIM_BEHIND alone, dimming the activity
        // behind the bottom-anchored, full-width dialog.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        TextView titleDialog = dialog.findViewById(R.id.dialogText);

        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        TextView rateNow = dialog.findViewById(R.id.rateNow);
        if (type == 1) {
            rateNow.setVisibility(View.GONE);
            titleDialog.setText("New update available, please update App to continue");
            no.setText("Exit App");
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (type == 0)
                    finish();
                else if (type == 1) {
                    String appPackageName = getPackageName();
                    try {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        startActivity(storeIntent);
                    }
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
                if (type == 1)
                    finish();
            }
        });

        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                String appPackageName = getPackageName();
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(storeIntent);
                } catch (ActivityNotFoundException anfe) {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(storeIntent);
                }
            }
        });
        dialog.show();

    }

    /**
     * Builds a fresh adapter from the database on every call and rewires click handling; the
     * position put in the extra indexes the newest-first list.
     */
    void setAdapterToList() {
        adapter = new SimpleRecyclerAdapter(this, getItemFromDB());
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pst) {
                Intent i = new Intent(MainActivity.this, DetailActivity.class);
                i.putExtra("index", pst);

                // Marks the story read and saves it only on the first open, so later opens skip
                // the write.
                boolean isReaded = adapter.getItem(pst).isReaded();
                if (!isReaded) {
                    adapter.getItem(pst).setReaded(true);
                    adapter.getItem(pst).save();
                }

                startActivity(i);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Offers the download when local rows are fewer than the stored "total_item" value plus 103;
     * e.g. total_item 20 and 110 local rows gives 110 < 123, so yesNoDialog shows.
     */
    void checkForNewData() {
        long numberOfItems = Item.count(Item.class, null, null);
        Log.d("DEBUG", "total " + numberOfItems);
        if (numberOfItems < util.loadIntPreferences("total_item") + 103) {
            Log.d("DEBUG", "new item available");
            yesNoDialog.show();
        } else {
            Log.d("DEBUG", "NO new item available");
        }
    }
}
