/*
 * Robolectric tests that the second and third info pages each load a locale-specific HTML asset
 * into their WebView and that the install button opens the next page. Tests change the default
 * locale, so the value captured when the test object is built is put back after each test.
 * assertPageAndNext pins the US locale, checks the page through assertPage, then clicks the button
 * and reads the intent the shadow recorded.
 */
package com.elvivel.furnitureaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * JUnit builds a new instance for each test, so this holds the locale from before that test
     * changed it.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the Russian locale would leak into whichever test runs next.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void secondPageShowsEnglishPageAndLeadsToThirdPage() throws Exception {
        assertPageAndNext(MainTwoPage.class, "MainTwoPage.html", MainThreActivity.class);
    }

    @Test
    public void thirdPageShowsEnglishPageAndLeadsToInstallPage() throws Exception {
        assertPageAndNext(MainThreActivity.class, "LastPage.html", MainFourActivity.class);
    }

    @Test
    public void russianLocaleLoadsRussianPages() throws Exception {
        // The locale must be set before the page is built so that its onCreate picks the Russian
        // assets, whose names end in R.
        Locale.setDefault(new Locale("ru", "RU"));
        assertPage(Robolectric.buildActivity(MainTwoPage.class).setup().get(), "MainTwoPageR.html");
        assertPage(Robolectric.buildActivity(MainThreActivity.class).setup().get(), "LastPageR.html");
    }

    private void assertPageAndNext(Class<? extends Activity> page, String asset, Class<?> next) throws Exception {
        // Pinned to US so the English asset is expected whatever locale the host machine uses.
        Locale.setDefault(Locale.US);
        Activity activity = Robolectric.buildActivity(page).setup().get();
        assertPage(activity, asset);
        activity.findViewById(R.id.btn_install).performClick();
        // This is null if the click started nothing, and the next line then fails with a
        // NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
    }

    private void assertPage(Activity activity, String asset) throws Exception {
        WebView webView = activity.findViewById(R.id.webView);
        // The full URL is compared, so both the asset name and the android_asset prefix must match
        // exactly.
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        // Opening the asset proves that the file is packaged, since open throws if it is missing.
        // The body tag check shows it is HTML.
        try (InputStream in = activity.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<body>"));
        }
    }
}
