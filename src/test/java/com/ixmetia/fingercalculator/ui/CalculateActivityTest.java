/*
 * Robolectric tests of the result screen. Each test opens CalculateActivity with two names and two
 * birth dates, each pair joined by "#", as MainActivity sends them. Default shared preferences
 * hold three parallel lists of names, births and percentages, each entry ending in "&". Tests
 * either seed these lists through store or read them after opening, to check that a pair seen
 * before keeps its percentage and that a new pair is appended. finishIntro moves the main looper
 * on so the timed intro has run before buttons or messages are checked. The shown message is
 * checked against the message_N string array picked by the percentage band.
 */
package com.ixmetia.fingercalculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmetia.fingercalculator.R;
import com.ixmetia.fingercalculator.customComponent.ProgressDialog;
import com.ixmetia.fingercalculator.promotion.PromoWall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculateActivityTest {

    /**
     * Two birth dates in the picker's day/short month/year form, joined by "#" in the same order
     * as the names.
     */
    private static final String BIRTHS = "01/Jan/1990#02/Feb/1991";

    /**
     * These are the app's default preferences, which the activity reads and writes. Robolectric
     * starts each test with them empty, so a first open always stores a new pair.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void resetExecutor() {
        // The share test swaps the AsyncTask executor. Resetting it here gives later tests the
        // default executor back.
        ShadowPausedAsyncTask.reset();
    }

    static CalculateActivity open(String names, String births) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculateActivity.class)
                .putExtra("personsNames", names).putExtra("personsBirths", births);
        // setup runs create, start and resume, so the activity has already read its extras and
        // preferences when open returns.
        return Robolectric.buildActivity(CalculateActivity.class, intent).setup().get();
    }

    private static void finishIntro() {
        // Runs every main-looper task due within the next 15 seconds, so the intro's delayed steps
        // have run and the result buttons are enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    private void store(String names, String births, String percentages) {
        // Entry n of each of the three lists describes the same pair, and every entry ends in "&".
        prefs.edit().putString("personNamesPref", names).putString("personBirthdaysPref", births)
                .putString("calculatedPercentagesPref", percentages).commit();
    }

    private static List<String> group(int number) {
        Context context = RuntimeEnvironment.getApplication();
        // The array is looked up by name, so band numbers 1 to 6 map to message_1 to message_6
        // without listing them.
        int id = context.getResources().getIdentifier("message_" + number, "array", context.getPackageName());
        return Arrays.asList(context.getResources().getStringArray(id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNamesPercentageAndItsMessageThenTheButtons() {
        CalculateActivity activity = open("Ann#Bob", BIRTHS);
        assertEquals("Ann & Bob", text(activity, R.id.txtNames));
        assertFalse(activity.findViewById(R.id.imgShare).isClickable());

        finishIntro();
        // After one open the stored list is a single "NN&" entry; removing the "&" leaves the
        // number.
        int percentage = Integer.parseInt(prefs.getString("calculatedPercentagesPref", "").replace("&", ""));
        assertTrue(percentage >= 41 && percentage <= 100);
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.waveProgressbar).draw(canvas);
        // Drawing onto a plain Canvas lets Robolectric's legacy canvas shadow record the text; its
        // first text event should be the percentage followed by "%".
        assertEquals(percentage + "%", ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text);
        // percentage / 10 - 3 maps a percentage to its group: 41 to 49 give 1, 75 gives 4, and 100
        // gives 7, which min caps at 6.
        assertTrue(group(Math.min(6, percentage / 10 - 3)).contains(text(activity, R.id.txtMessage)));
        for (int id : new int[] {R.id.imgShare, R.id.imgMoreApps, R.id.imgTryAgain}) {
            assertTrue(activity.findViewById(id).isClickable());
        }
    }

    @Test
    public void samePairGetsItsStoredPercentageAndOtherBirthsArePairedAnew() {
        open("Ann#Bob", BIRTHS);
        String stored = prefs.getString("calculatedPercentagesPref", "");
        assertEquals("Ann#Bob&", prefs.getString("personNamesPref", ""));
        assertEquals(BIRTHS + "&", prefs.getString("personBirthdaysPref", ""));

        // A second open with the same names and births is expected to reuse the stored percentage
        // and add nothing to the lists.
        open("Ann#Bob", BIRTHS);
        assertEquals(stored, prefs.getString("calculatedPercentagesPref", ""));
        assertEquals("Ann#Bob&", prefs.getString("personNamesPref", ""));

        // A changed birth date is expected to make a new pair even with the same names. The names
        // list then holds Ann#Bob twice, and two percentages are stored.
        open("Ann#Bob", "03/Mar/1990#02/Feb/1991");
        assertEquals("Ann#Bob&Ann#Bob&", prefs.getString("personNamesPref", ""));
        assertEquals(2, prefs.getString("calculatedPercentagesPref", "").split("&").length);
    }

    @Test
    public void storedPairIsFoundAmongSeveral() {
        // The pair is the middle entry, so the lookup must match names and births at the same
        // index. Its stored 95 falls in group 6, and the lists are expected to stay unchanged.
        store("Cy#Di&Ann#Bob&Ed#Flo&", "x&" + BIRTHS + "&y&", "45&95&55&");
        CalculateActivity activity = open("Ann#Bob", BIRTHS);
        assertTrue(group(6).contains(text(activity, R.id.txtMessage)));
        assertEquals("45&95&55&", prefs.getString("calculatedPercentagesPref", ""));
    }

    @Test
    public void percentageBandsChooseTheMessageGroup() {
        // Each row is a stored percentage and the message group it should pick. 40 is below the
        // computed range, and 101 is expected to fall back to group 1.
        int[][] bands = {{40, 1}, {49, 1}, {50, 2}, {59, 2}, {60, 3}, {69, 3}, {70, 4}, {79, 4},
                {80, 5}, {89, 5}, {90, 6}, {100, 6}, {101, 1}};
        for (int[] band : bands) {
            // store overwrites all three lists each round, so every open finds exactly one stored
            // pair.
            store("Ann#Bob&", BIRTHS + "&", band[0] + "&");
            CalculateActivity activity = open("Ann#Bob", BIRTHS);
            assertTrue(band[0] + "%", group(band[1]).contains(text(activity, R.id.txtMessage)));
        }
    }

    @Test
    public void listsOutOfStepCountThePairAsNew() {
        // The names list has two entries but births and percentages only one each, so Ann#Bob at
        // index 1 has no birth entry. The pair is expected to be treated as new and appended,
        // which gives three names, two births and two percentages.
        store("Cy#Di&Ann#Bob&", "x&", "45&");
        CalculateActivity activity = open("Ann#Bob", BIRTHS);
        assertEquals("Ann & Bob", text(activity, R.id.txtNames));
        assertEquals("Cy#Di&Ann#Bob&Ann#Bob&", prefs.getString("personNamesPref", ""));
        assertEquals("x&" + BIRTHS + "&", prefs.getString("personBirthdaysPref", ""));
        assertEquals(2, prefs.getString("calculatedPercentagesPref", "").split("&").length);
    }

    @Test
    public void shareSavesJpegAndOffersItThroughFileProvider() throws Exception {
        // With tasks run in place, the share task's background step runs inside execute; its
        // result is then delivered when the main looper next idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CalculateActivity activity = open("Ann#Bob", BIRTHS);
        finishIntro();

        activity.findViewById(R.id.imgShare).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgShare).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // The share is expected to go through a chooser started for a result, with the ACTION_SEND
        // intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image's Uri is expected to use the content scheme with the app_id_string resource as
        // its authority.
        assertEquals("content://" + activity.getString(R.string.app_id_string), uri.getScheme() + "://" + uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only reads the image header, which is enough to learn its MIME type
            // without loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/jpeg", options.outMimeType);
        }

        // Coming back from the chooser is expected to leave the result screen open.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreAppsOpensPromoWall() {
        CalculateActivity activity = open("Ann#Bob", BIRTHS);
        finishIntro();
        activity.findViewById(R.id.imgMoreApps).performClick();
        assertEquals(PromoWall.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tryAgainAndBackAreIgnoredUntilTheIntroEnds() {
        CalculateActivity activity = open("Ann#Bob", BIRTHS);
        // Before the intro ends, Back and Try Again are expected to do nothing; after it ends, Try
        // Again finishes the activity.
        activity.onBackPressed();
        activity.findViewById(R.id.imgTryAgain).performClick();
        assertFalse(activity.isFinishing());

        finishIntro();
        activity.findViewById(R.id.imgTryAgain).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadedBannerGoesIntoItsHolderOnce() {
        CalculateActivity activity = open("Ann#Bob", BIRTHS);
        ViewGroup holder = activity.findViewById(R.id.BannerHolder);
        // The test calls the banner listener method directly. A failed load is expected to add
        // nothing, and a second success is expected not to add the banner a second time.
        activity.bannerLoaded(false);
        assertEquals(0, holder.getChildCount());

        activity.bannerLoaded(true);
        activity.bannerLoaded(true);
        assertEquals(1, holder.getChildCount());
        assertEquals(View.VISIBLE, holder.getVisibility());
    }
}
