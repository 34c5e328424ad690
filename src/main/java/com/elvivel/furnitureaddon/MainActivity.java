/*
 * Shows a screen with a banner ad and a single button that leads on to MainTwoPage. A tap plays
 * the bounce animation and then either shows the interstitial, when one has finished loading, or
 * opens MainTwoPage at once. When a shown interstitial is closed, the ad listener does the
 * navigation and requests the next ad, so both paths end on the same page.
 */
package com.elvivel.furnitureaddon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    Button nextBtn;

    //Google Ads
    AdView banner;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setup Google Ads
        banner = findViewById(R.id.banner_view_four);

        // The Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The open next page
        final Intent intent = new Intent(MainActivity.this, MainTwoPage.class);

        // The Animation
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animation.setInterpolator(interpolator);


        // when advertising closes, the following actions occur
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // On the ad path, navigation happens only here, after dismissal; the request that
                // follows readies an ad for a later tap if the user comes back to this screen.
                openNextPage(intent);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        //Loading banner
        banner.loadAd(new AdRequest.Builder().build());

        // Setup the Next button
        nextBtn = findViewById(R.id.btn_install);
        nextBtn.setOnClickListener(view -> {
            view.startAnimation(animation);
            // Falls through to direct navigation when no ad is ready, since otherwise nothing but
            // onAdClosed opens the page.
            if (interstitialAd.isLoaded())
                interstitialAd.show();
             else openNextPage(intent);

        });
    }

    private void openNextPage(Intent intent) {
        startActivity(intent);
    }

}
