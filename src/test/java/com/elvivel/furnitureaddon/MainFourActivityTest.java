/*
 * Robolectric tests of the install page: it copies two assets into the game's folders only when a
 * network is connected, deletes them, launches the game or its store page, asks for a rating and
 * requests storage permission. @Before builds the activity and derives both target files from
 * string resources. Tests that need the game's folders create them through makeGameFolders, which
 * records the outermost new folder in made so that @After can remove it. The dialog helpers idle
 * the main looper before reading the latest dialog, so each check sees the dialog that results
 * from the last click.
 */
package com.elvivel.furnitureaddon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MainFourActivityTest {

    /**
     * The game's package name, used for its store URL and its launcher component.
     */
    private static final String GAME = "com.mojang.minecraftpe";

    private MainFourActivity activity;
    private File beh;
    private File res;
    /** The outermost of the game's folders that a test made, removed afterwards. */
    private File made;

    @Before
    public void start() {
        // setup runs create, start and resume, so the permission request made while the page
        // starts is already recorded here.
        activity = Robolectric.buildActivity(MainFourActivity.class).setup().get();
        // The target path joins the output folder with the file name, and that name is also the
        // asset name that asset() reads back.
        beh = new File(activity.getString(R.string.out_beh) + activity.getString(R.string.beh));
        res = new File(activity.getString(R.string.out_res) + activity.getString(R.string.res));
    }

    @After
    public void removeGameFolders() throws IOException {
        // Tests that made no folders leave made null and skip cleanup.
        if (made == null) return;
        try (Stream<Path> paths = Files.walk(made.toPath())) {
            // Reverse path order puts children ahead of their parents, so each folder is already
            // empty when its turn to be deleted comes.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void installCopiesBothFilesShowsLaunchAndOffersRating() throws IOException {
        installWithFolders();

        assertArrayEquals(asset(R.string.beh), Files.readAllBytes(beh.toPath()));
        assertArrayEquals(asset(R.string.res), Files.readAllBytes(res.toPath()));
        // Fails if the install left either copied file open, checked through /proc/self/fd.
        assertFalse(openInThisProcess(beh));
        assertFalse(openInThisProcess(res));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch).getVisibility());
        assertEquals("Successfully installed!", title());

        // The positive button on the success dialog leads to the rating dialog, titled with
        // rate_us_message.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.rate_us_message), title());
    }

    @Test
    public void installWithoutConnectedNetworkCopiesNothing() {
        makeGameFolders();
        // The folders exist but neither network is connected, so the install must stop before it
        // copies anything.
        networks(false, false);
        activity.findViewById(R.id.btn_install).performClick();

        assertEquals("Installation failed", title());
        assertEquals("Internet Connaction not Found!", message());
        assertFalse(beh.exists());
        assertFalse(res.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.launch).getVisibility());
    }

    @Test
    public void failedCopyShowsTheErrorAndMailsIt() {
        // A connected mobile network passes the network check, but no game folders are made, so
        // the copy fails with a FileNotFoundException.
        networks(false, true);
        activity.findViewById(R.id.btn_install).performClick();

        assertEquals("Installation failed", title());
        assertTrue(message().startsWith("java.io.FileNotFoundException"));
        // The positive button on the failure dialog mails the error, sent with the subject ERROR.
        press(DialogInterface.BUTTON_POSITIVE);
        assertLetter("ERROR");
    }

    @Test
    public void deleteRemovesTheFilesThenFindsThemAlreadyDeleted() {
        installWithFolders();

        activity.findViewById(R.id.btn_deleted).performClick();
        assertEquals("Addon Successfully removed!!", title());
        assertFalse(beh.exists());
        assertFalse(res.exists());

        // The second click finds both files gone.
        activity.findViewById(R.id.btn_deleted).performClick();
        assertEquals("Already deleted!", title());

        // A folder that holds a file can't be deleted in the addon's place.
        assertTrue(new File(beh, "kept").mkdirs());
        activity.findViewById(R.id.btn_deleted).performClick();
        assertEquals("Removal failed", title());
    }

    @Test
    public void launchStartsTheGameOrOffersItsStorePage() {
        installWithFolders();
        View launch = activity.findViewById(R.id.launch);

        // No game is registered with the shadow package manager yet, so launching shows the
        // not-found dialog, whose positive button opens the store page.
        launch.performClick();
        assertEquals("MinecraftPE  Not found", title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + GAME, shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName game = new ComponentName(GAME, GAME + ".MainActivity");
        // Registering an activity with a MAIN and LAUNCHER filter lets the package manager build a
        // launch intent for the game.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, filter);
        launch.performClick();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void ratingAboveThreeOpensStorePageAndThreeOrLessAsksForALetter() {
        installWithFolders();
        press(DialogInterface.BUTTON_POSITIVE);
        rate(4);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The first rating used up the dialog, so a second install brings a new success dialog. A
        // rating of three or less leads to the feedback dialog.
        installWithFolders();
        press(DialogInterface.BUTTON_POSITIVE);
        rate(3);
        assertEquals("Help make our application better!", title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertLetter("IMPROVE_THE_APP");
    }

    @Test
    public void storagePermissionIsAskedForOnlyWhenNotGranted() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // This request code is expected to be 1.
        assertEquals(1, request.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFourActivity granted = Robolectric.buildActivity(MainFourActivity.class).setup().get();
        // Once the permission is granted, a new page requests nothing.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    private void installWithFolders() {
        makeGameFolders();
        networks(true, false);
        activity.findViewById(R.id.btn_install).performClick();
        // The success title is checked here, so an install that fails shows up in the setup step
        // and not in a later assertion.
        assertEquals("Successfully installed!", title());
    }

    private void makeGameFolders() {
        File behDir = beh.getParentFile();
        // Walks up from the folder while each one is missing, so made ends at the outermost new
        // folder. For a/b/c where only a exists, made becomes a/b/c, then a/b.
        for (File dir = behDir; dir != null && !dir.exists(); dir = dir.getParentFile()) made = dir;
        // The folders are created only after the walk, because a folder that exists stops the
        // loop.
        behDir.mkdirs();
        res.getParentFile().mkdirs();
    }

    /** Sets the device's Wi-Fi and mobile networks, each connected or not. */
    private void networks(boolean wifi, boolean mobile) {
        ShadowConnectivityManager manager = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Both network types are set on each call, so no state is left over from an earlier call.
        manager.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
        manager.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
    }

    private static NetworkInfo networkInfo(int type, String typeName, boolean connected) {
        // The arguments give the state, the type, subtype 0, available true and the connected
        // flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, connected);
        // newInstance takes no type name, so it is set by reflection and getTypeName then returns
        // WIFI or MOBILE.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /** Whether this process still holds the file open, as its /proc/self/fd links show. */
    private static boolean openInThisProcess(File file) throws IOException {
        // toRealPath resolves symlinks, so the path compares equal to the fd link targets. It
        // throws if the file does not exist.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.anyMatch(descriptor -> {
                try {
                    return Files.readSymbolicLink(descriptor).equals(path);
                } catch (IOException closedMeanwhile) {
                    return false;
                }
            });
        }
    }

    private byte[] asset(int name) throws IOException {
        // The asset name is the string resource value, the same name the install writes to.
        try (InputStream in = activity.getAssets().open(activity.getString(name))) {
            return in.readAllBytes();
        }
    }

    private AlertDialog dialog() {
        // Running the posted main-thread work first makes the dialog shown after a click
        // available.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes that the latest dialog is the support library AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title() {
        // The support AlertDialog uses its own layout, so its title is looked up by the appcompat
        // id.
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling again lets whatever the button triggers, such as the next dialog or a started
        // activity, finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rate(int stars) {
        ((RatingBar) dialog().findViewById(R.id.ratingbar)).setRating(stars);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void assertLetter(String subject) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email is sent through a chooser, and the SEND intent it wraps is in EXTRA_INTENT.
        Intent letter = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, letter.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.developer_email)},
                letter.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, letter.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
