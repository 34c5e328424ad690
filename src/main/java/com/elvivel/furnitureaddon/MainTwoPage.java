/*
 * Shows the screen between MainActivity and MainThreActivity: a WebView with an HTML page from
 * assets chosen by device language, a banner ad, and a button to go on. As on the other screens, a
 * tap shows the interstitial when loaded and leaves navigation to onAdClosed; otherwise it starts
 * MainThreActivity at once.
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

public class MainTwoPage extends AppCompatActivity {

    WebView webView;
    String lang;
    Button nextBtn;

    //Google Ads
    InterstitialAd interstitialAd;
    AdView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_two_page);

        lang = Locale.getDefault().getDisplayLanguage();
        webView = findViewById(R.id.webView);

        // Compares the default locale's display language with the literal exactly; a match loads
        // MainTwoPageR.html, and anything else, including another capitalization, loads
        // MainTwoPage.html.
        if (lang.equals("русский"))
            webView.loadUrl("file:///android_asset/MainTwoPageR.html");
        else
            webView.loadUrl("file:///android_asset/MainTwoPage.html");


        //Setup Google Ads
        banner = findViewById(R.id.banner_view_four);
        banner.loadAd(new AdRequest.Builder().build());

        //The Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        //The open next page
        final Intent intent = new Intent(MainTwoPage.this, MainThreActivity.class);

        //The animation
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animation.setInterpolator(interpolator);

        // when advertising closes, the following actions occur
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad opens MainThreActivity first and then asks for a new ad, so one
                // can be ready if the user comes back to this screen.
                openNextPage(intent);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // the button starts advertising, if it's not loaded yet, launches the next page
        banner.loadAd(new AdRequest.Builder().build());
        nextBtn = findViewById(R.id.btn_install);
        nextBtn.setOnClickListener(view -> {
            view.startAnimation(animation);
            // isLoaded is false while the request from onCreate is still in flight, so an early
            // tap skips the ad and navigates directly.
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else openNextPage(intent);

        });
    }

    private void openNextPage(Intent intent) {
        startActivity(intent);
    }
}
