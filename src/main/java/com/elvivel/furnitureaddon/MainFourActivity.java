/*
 * Runs the install screen: copies two asset files to paths built from string resources, deletes
 * them again, and starts another app by package name. onCreate loads the ads, asks for
 * write-storage permission on API 23 and up, and wires the three buttons to installMod,
 * deleteAddon and startLaunchers. installMod and deleteAddon must build identical paths. Results
 * are shown through alertWindows; a successful install reveals the launch button and, on OK, shows
 * the interstitial and then the rating dialog, which leads to the store page or an email form.
 */
package com.elvivel.furnitureaddon;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainFourActivity extends AppCompatActivity {

    Button instal, launch, delete;
    //Google Ads
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_four);

        // Setup Google Ads
        AdView banner = findViewById(R.id.banner_view_four);
        banner.loadAd(new AdRequest.Builder().build());

        // The Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        // This screen sets no AdListener, so closing the ad causes no navigation; the ad is shown
        // only through showAds from the install result dialog.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        //ask permission
        getPermission();

        //The animation
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animation.setInterpolator(interpolator);

        // Setup button
        instal = findViewById(R.id.btn_install);
        launch = findViewById(R.id.launch);
        delete = findViewById(R.id.btn_deleted);

        delete.setOnClickListener(view -> {
            view.startAnimation(animation);
            deleteAddon();
        });
        instal.setOnClickListener(view -> {
            view.setAnimation(animation);
            installMod();
        });
        launch.setOnClickListener(view -> {
            view.setAnimation(animation);
            // The display name ends with a space, which separates it from "Not Found" in the
            // message startLaunchers builds.
            startLaunchers("com.mojang.minecraftpe", "MinecraftPE ");
        });
    }

    /**
     * Copies the two assets only when isInternetOn reports a connected network; with none it shows
     * a dialog and touches no files. Any exception from the resource lookups, asset opens, file
     * opens or copies is caught once below.
     */
    void installMod() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        try {
            if (!isInternetOn(MainFourActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Installation failed").setMessage("Internet Connaction not Found!").setCancelable(true)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            dialog.cancel();
                        })
                        //Cancle
                        .setNegativeButton("Cancle", (dialog, which) -> {
                            dialog.cancel();
                        });
                builder.create();
                builder.show();
            } else {

                // Each target path is out_* plus the asset's own name. deleteAddon builds the same
                // two paths, so both places must change together. All four streams are closed
                // before the result is shown, whether the copies succeed or throw.
                try (InputStream addonBehStream = getAssets().open(getString(R.string.beh));
                     InputStream addonResStream = getAssets().open(getString(R.string.res));
                     OutputStream outAddonBeh = new FileOutputStream(getString(R.string.out_beh)+getString(R.string.beh));
                     OutputStream outAddonRes = new FileOutputStream(getString(R.string.out_res)+getString(R.string.res))) {
                    // copyFiles reads to end of stream, and FileOutputStream truncates an existing
                    // target first, so a reinstall overwrites the files instead of appending to
                    // them.
                    copyFiles(addonBehStream, outAddonBeh);
                    copyFiles(addonResStream, outAddonRes);
                }
                // Reached only when both copies returned without throwing; a failure jumps to the
                // catch and leaves the launch button as it was.
                launch.setVisibility(View.VISIBLE);
                //Popup alert
                alertWindows("Successfully installed!", "The addon is successfully installed.", MainFourActivity.this, "OK", (dialog, which) -> {
                    //Google Ads
                    showAds();
                    // OK shows the ad if loaded and then opens the rating dialog; the negative
                    // listener below closes the dialog and shows the ad without asking for a
                    // rating.
                    rateUs();
                }, (dialog, which) -> {
                    dialog.cancel();
                    // Google Ads
                    showAds();
                });
            }
        }catch ( final Exception e){
            // The exception's toString is both the dialog message and, through the Write Letter
            // button, the body of the report email.
            alertWindows("Installation failed", e.toString(), MainFourActivity.this, "Write Letter", (dialog, which) -> {
                sendEmail("ERROR", e.toString());
            }, (dialog, which) -> {
                dialog.cancel();
            });
            e.printStackTrace();
        }
    }

    private void startLaunchers(String packageName, final String appName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which leads to the store-offer dialog below.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            alertWindows(appName + " Not found", appName + "Not Found. You can get app on Google play. Do you want download?", MainFourActivity.this, "Yes", (dialog, which) -> {
                // The market: link targets the Play Store app; if no activity handles it, the
                // catch retries with the store's web address for the same package.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                //set Intent flags
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }, (dialog, which) -> {
                dialog.cancel();
            });
        }
    }

    private void deleteAddon() {
        File addonBeh = new File(getString(R.string.out_beh) + getString(R.string.beh));
        File addonRes = new File(getString(R.string.out_res) + getString(R.string.res));

        // "Already deleted" is shown only when both files are missing. If either exists, both
        // deletes are attempted, and success is reported only when neither file is left.
        if (!addonBeh.exists() && !addonRes.exists()) {
            //Popup alert
            alertWindows("Already deleted!", "The addon is already removed, nothing else is required", MainFourActivity.this, "Ok", (dialog, which) -> {
                dialog.cancel();
            }, (dialog, which) -> {
                dialog.cancel();
            });
        } else {
            // delete() returns false both on failure and when the file is already absent, so the
            // exists() recheck counts a missing file as gone. Example: addonBeh exists and
            // addonRes does not; addonBeh.delete() yields true, addonRes.delete() false but
            // !exists() true, so both flags hold and success is shown.
            boolean behGone = addonBeh.delete() || !addonBeh.exists();
            boolean resGone = addonRes.delete() || !addonRes.exists();
            if (!behGone || !resGone) {
                alertWindows("Removal failed", "The addon could not be removed. Check the storage permission and try again.", MainFourActivity.this, "Ok", (dialog, which) -> {
                    dialog.cancel();
                }, (dialog, which) -> {
                    dialog.cancel();
                });
                return;
            }
            //Popup alert
            alertWindows("Addon Successfully removed!!", "Addon Successfully removed, nothing else is required", MainFourActivity.this, "Ok", (dialog, which) -> {
                dialog.cancel();
            }, (dialog, which) -> {
                dialog.cancel();
            });
        }
    }

    private void getPermission(){
        // Before API 23 permissions are granted at install time, so only a log line is written;
        // from 23 on a runtime request is made when not yet granted. The request is asynchronous
        // and no onRequestPermissionsResult is overridden here, so the answer shows only in
        // whether later file operations succeed.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            Log.d("TAG","SDK <23");
        }else{
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                Log.d("TAG","SDK >23");
            else
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
    }

    //copy file from asset to sdcard
    private void copyFiles(InputStream in, OutputStream out) throws IOException {
        // Moves data in 1024-byte chunks and writes only the count read returned. Example: a
        // 2500-byte asset gives writes of 1024, 1024 and 452, then read returns -1 and the loop
        // ends. Neither stream is closed here; the caller's try-with-resources does that.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
    /**
     * Shared by all dialogs here except the no-internet and rating dialogs: the caller gives
     * title, message, positive label and both listeners, while the negative label is fixed. Being
     * cancelable, Back closes it without calling either listener.
     */
    private void alertWindows(String titleText, String messageText, Context context, String positive, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleText).setMessage(messageText).setCancelable(true).setPositiveButton(positive, positiveListener).setNegativeButton("Cancle",negativeListener);
        builder.create();
        builder.show();
    }
    private void sendEmail(String theme, String textBody) {
        // Type message/rfc822 steers the chooser toward email apps; the recipient comes from a
        // string resource, and the chooser is shown even when one app could handle it.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, theme);
        i.putExtra(Intent.EXTRA_TEXT, textBody);
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, "Choose an Email client :"));
    }
    // show Google Ads
    private void showAds() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else Log.d("TAG", "The interstitial wasn't loaded yet.");
    }

    // Internet\\
    private static boolean isInternetOn(Context context) {
        // Checks every network the connectivity service lists and returns true if any WIFI or
        // MOBILE entry is connected; other types count as offline. Example: WIFI disconnected and
        // MOBILE connected gives false || true, so true.
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] activeNetwork = cm.getAllNetworkInfo();
        for (NetworkInfo ni : activeNetwork) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    // Rate Us!\\
    private void rateUs() {
        // Shows a star rating dialog inflated from R.layout.rating. On the positive button, a
        // rating above 3 opens this app's own store page, market: link first and web address on
        // failure, while 3 or less opens a dialog offering a feedback email.
        AlertDialog.Builder rateBuild = new AlertDialog.Builder(this);
        rateBuild.setIcon(android.R.drawable.btn_star_big_on);
        rateBuild.setTitle(getString(R.string.rate_us_message));
        View view = getLayoutInflater().inflate(R.layout.rating, null);
        rateBuild.setView(view);
        final RatingBar bar = view.findViewById(R.id.ratingbar);

        rateBuild.setPositiveButton(getString(R.string.ready), (dialog, which) -> {
            // Example: 3.5 stars is above 3 and goes to the store; exactly 3 takes the feedback
            // branch.
            if (bar.getRating() > 3) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            } else if (bar.getRating() <= 3 /*
                     * user selected a
                     * number equal to or
                     * less than 3
                     */) {
                alertWindows("Help make our application better!", getString(R.string.letter_message), MainFourActivity.this, "Write Letter!", (dialog2, which2) -> {
                    sendEmail("IMPROVE_THE_APP", "I do not like and I would change in the application:");
                }, (dialog2, which2) -> {
                    dialog2.cancel();
                });
            }
            dialog.dismiss();
        }).setNegativeButton(getString(R.string.cancle), (dialog, which) -> dialog.cancel());

        rateBuild.create();
        rateBuild.show();
    }
}
