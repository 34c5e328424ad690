/*
 * Shows the screen reached from MainTwoPage: an HTML page from the app's assets in a WebView, a
 * banner ad and a button leading to MainFourActivity. The button either shows a loaded
 * interstitial, whose onAdClosed then opens MainFourActivity and requests another ad, or opens
 * MainFourActivity directly when none is ready.
 */
package com.elvivel.furnitureaddon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MainThreActivity extends AppCompatActivity {

    WebView webView;
    String lang;
    Button nextBtn;

    //Google Ads
    InterstitialAd interstitialAd;
    AdView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_thre);

        webView = findViewById(R.id.webView);

        // getDisplayLanguage gives the default locale's language name, and only an exact match
        // with the literal below selects LastPageR.html; every other value, a different case
        // included, loads LastPage.html.
        lang = Locale.getDefault().getDisplayLanguage();
        if (lang.equals("русский"))
            webView.loadUrl("file:///android_asset/LastPageR.html");
        else
            webView.loadUrl("file:///android_asset/LastPage.html");


        //Setup Google Ads
        banner = findViewById(R.id.banner_view_four);
        banner.loadAd(new AdRequest.Builder().build());

        //The Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        //The open next page
        final Intent intent = new Intent(MainThreActivity.this, MainFourActivity.class);

        //The animation
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animation.setInterpolator(interpolator);

        // when advertising closes, the following actions occur
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Navigation for the ad path happens here after dismissal; the fresh request
                // serves a later tap if the user returns with Back.
                openNextPage(intent);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // the button starts advertising, if it's not loaded yet, launches the next page
        banner.loadAd(new AdRequest.Builder().build());
        nextBtn = findViewById(R.id.btn_install);
        nextBtn.setOnClickListener(view -> {
            view.startAnimation(animation);
            // Without a loaded ad nothing would reach onAdClosed, so this branch navigates
            // directly.
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else openNextPage(intent);

        });
    }

    private void openNextPage(Intent intent) {
        startActivity(intent);
    }
}
