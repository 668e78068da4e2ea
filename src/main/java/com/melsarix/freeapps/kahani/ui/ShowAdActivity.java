/*
 * Shows a single full-screen interstitial ad and closes itself afterwards. onCreate reads an
 * optional ad_network extra, then loadAdmobAd builds the ad, attaches a listener and requests it.
 * The listener shows the ad as soon as it loads and finishes the activity when the ad fails to
 * load or is closed, which returns control to the previous screen.
 */
package com.melsarix.freeapps.kahani.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melsarix.freeapps.kahani.R;

public class ShowAdActivity extends AppCompatActivity {
    String ad_network = "admob";
    TextView loadText;
    private InterstitialAd interstitialAdmob;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showad);
        loadText = findViewById(R.id.loadText);


        if(getIntent().getExtras() != null) {
            ad_network = getIntent().getStringExtra("ad_network");
        }
        loadAdmobAd();
    }


    void loadAdmobAd(){
        interstitialAdmob = new InterstitialAd(this);
        interstitialAdmob.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener is attached before loadAd so that no load result is missed, and show() is
        // called only from onAdLoaded because the ad cannot be shown before it has loaded.
        interstitialAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode){
                Log.d("DEBUG", "onAdFailedToLoad");
                super.onAdFailedToLoad(errorCode);
                finish();
            }
            @Override
            public void onAdLoaded() {
                Log.d("DEBUG", "onAdLoaded");
                super.onAdLoaded();
                interstitialAdmob.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
        interstitialAdmob.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
