/*
 * Shows a compatibility score for two people passed in by intent, then lets the user share a
 * screenshot of the result. Init reads the names and birth string and looks the pair up in three
 * '&'-joined preference lists whose entries line up by index. It either reuses the stored
 * percentage or draws a new one and appends the pair to all three lists. The percentage then picks
 * a message group, and a random message is taken from that group. A chain of fades, each started
 * when the previous one ends, leads to a Handler that counts the wave gauge up to the percentage,
 * then reveals the message and finally the buttons. Sharing captures the background view, saves it
 * as a JPEG off the main thread and opens a chooser, and ads are shown around back and share.
 */
package com.ixmetia.fingercalculator.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fanrunqi.waveprogress.WaveProgressView;

import com.google.android.gms.ads.AdView;
import com.ixmetia.fingercalculator.R;
import com.ixmetia.fingercalculator.customComponent.ProgressDialog;
import com.ixmetia.fingercalculator.customComponent.ThaliaAdManager;
import com.ixmetia.fingercalculator.promotion.PromoWall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Acts as click listener for its three image buttons and as callback target for banner loading and
 * interstitial closing from the ad manager.
 */
@SuppressLint("ResourceType")
public class CalculateActivity extends Activity implements View.OnClickListener, ThaliaAdManager.BannerListenerInterface,
        ThaliaAdManager.OnInterstitialClosed {

    /**
     * Request code passed with the share chooser; onActivityResult matches it to show the share
     * interstitial.
     */
    private static final int SHARE_REQUEST_CODE = 12345;

    String personsNames, personsBirths;

    RelativeLayout relativeBackground, relativeMessageHolder, relativeShareHolder, BannerHolder, relativeProgressHolder;
    LinearLayout linearButtonsHolder;

    ImageView imgMoreApps, imgShare, imgTryAgain;
    TextView txtNames, txtMessage;

    /**
     * progress is the Handler's counter, percentage the final score and messageNumber a 1-based
     * index into the chosen message array.
     */
    private int progress = 0, percentage, messageNumber;

    String namesPref, birthdaysPref, percentagesPref;
    /**
     * Parallel lists split from the stored preferences: entry i of each list belongs to the same
     * pair.
     */
    String[] namesArray, birthDaysArray, calculatedPercentages;

    WaveProgressView waveProgressbar;

    ProgressDialog progressDialog;

    AdView Banner;

    /**
     * Set only when the last fade ends; until then back presses are ignored.
     */
    private boolean animationsEnd = false;

    /**
     * Index of the matched pair, written by Compare and read to pick the stored percentage.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Init must run before AnimateNames, since the animation chain reads percentage and the
        // views that Init finds.
        Init();
        AnimateNames();
    }

    private void Init() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);

        BannerHolder = findViewById(R.id.BannerHolder);
        // The banner is not added to the layout here; bannerLoaded inserts it once loading
        // succeeds.
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        relativeBackground = findViewById(R.id.relativeBackground);
        relativeMessageHolder = findViewById(R.id.relativeMessageHolder);
        // Each section starts fully transparent and is faded in later by the animation chain, in
        // order.
        relativeMessageHolder.setAlpha(0.0f);

        relativeShareHolder = findViewById(R.id.relativeShareHolder);
        relativeShareHolder.setAlpha(0.0f);

        relativeProgressHolder = findViewById(R.id.relativeProgressHolder);
        relativeProgressHolder.setAlpha(0.0f);

        linearButtonsHolder = findViewById(R.id.linearButtonsHolder);
        linearButtonsHolder.setAlpha(0.0f);

        personsNames = getIntent().getStringExtra("personsNames");
        personsBirths = getIntent().getStringExtra("personsBirths");

        String[] fixedNames;
        // The names extra must hold at least one '#', since both the first and second parts are
        // shown; with no '#' the lookup of index 1 throws.
        fixedNames = personsNames.split("#");

        txtNames = findViewById(R.id.txtNames);
        txtNames.setAlpha(0.0f);
        txtNames.setTypeface(tf);
        txtNames.setText(fixedNames[0] + " & " + fixedNames[1]);

        imgShare = findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        // The buttons stay unclickable until AnimateButtons finishes.
        imgShare.setClickable(false);

        imgMoreApps = findViewById(R.id.imgMoreApps);
        imgMoreApps.setOnClickListener(this);
        imgMoreApps.setClickable(false);

        imgTryAgain = findViewById(R.id.imgTryAgain);
        imgTryAgain.setOnClickListener(this);
        imgTryAgain.setClickable(false);

        txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setTypeface(tf);

        waveProgressbar = findViewById(R.id.waveProgressbar);
        // The gauge starts at 1% on a 0 to 100 scale; the Handler later steps it up.
        waveProgressbar.setCurrent(1, 1 + "%");
        waveProgressbar.setMaxProgress(100);

        waveProgressbar.setText(getString(R.string.progress_text_color),
                (int) Math.floor(getResources().getDimension(R.dimen._20sdp)));

        waveProgressbar.setmWaveSpeed(8);
        waveProgressbar.setWaveColor(getResources().getString(R.color.fill_color));

        namesPref = PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                .getString("personNamesPref", "");

        Log.e("NAMES", namesPref);

        // '%' and '&' in the names are escaped before they are compared or stored, so a name
        // holding the separator keeps the three lists in step.
        String storedNames = personsNames.replace("%", "%25").replace("&", "%26");
        // Each stored entry ends with '&', and String.split drops trailing empty strings, so
        // "a&b&" gives two entries; with nothing stored the list is a single empty string.
        namesArray = namesPref.split("&");

        birthdaysPref = PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                .getString("personBirthdaysPref", "");

        Log.e("BIRTHDAYS", birthdaysPref);

        birthDaysArray = birthdaysPref.split("&");

        percentagesPref = PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                .getString("calculatedPercentagesPref", "");

        Log.e("PERCENTAGES", percentagesPref);

        calculatedPercentages = percentagesPref.split("&");

        // Any exception in the lookup, such as a birthday list shorter than the names list or a
        // stored percentage that is not a number, falls into the catch branch, which treats the
        // pair as new.
        try {
            boolean contained = Compare(namesArray, birthDaysArray, storedNames, personsBirths);

            if (contained) {
                // Reusing the stored value keeps the same score for a pair already calculated on
                // this device; only the message is drawn again.
                percentage = Integer.parseInt(calculatedPercentages[position]);
                messageNumber = GetRandomNumberMessage();
            } else {
                // nextInt(60) gives 0 to 59, so the score lies in 41 to 100: a draw of 0 gives 41
                // and a draw of 59 gives 100.
                percentage = new Random().nextInt(60) + 40 + 1;
                messageNumber = GetRandomNumberMessage();

                // Appending with a trailing '&' to all three lists keeps their entries aligned by
                // index; apply writes in the background.
                namesPref = namesPref + storedNames + "&";
                PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                        .edit().putString("personNamesPref", namesPref).apply();

                birthdaysPref = birthdaysPref + personsBirths + "&";
                PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                        .edit().putString("personBirthdaysPref", birthdaysPref).apply();

                percentagesPref = percentagesPref + percentage + "&";
                PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                        .edit().putString("calculatedPercentagesPref", percentagesPref).apply();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            // Mirrors the new-pair branch, so a failed lookup still yields a score and records the
            // pair.
            percentage = new Random().nextInt(60) + 40 + 1;
            messageNumber = GetRandomNumberMessage();

            namesPref = namesPref + storedNames + "&";
            PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                    .edit().putString("personNamesPref", namesPref).apply();

            birthdaysPref = birthdaysPref + personsBirths + "&";
            PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                    .edit().putString("personBirthdaysPref", birthdaysPref).apply();

            percentagesPref = percentagesPref + percentage + "&";
            PreferenceManager.getDefaultSharedPreferences(CalculateActivity.this)
                    .edit().putString("calculatedPercentagesPref", percentagesPref).apply();
        }

        int resId;
        // For a score of 73, GetMessageGroup returns 4, so the array resource named message_4 is
        // loaded.
        resId = this.getResources()
                .getIdentifier("message_" + GetMessageGroup(percentage), "array", this.getPackageName());
        String[] messages = this.getResources().getStringArray(resId); // put into an array

        // messageNumber is 1-based, hence the minus one; the array must hold at least as many
        // messages as GetRandomNumberMessage can return.
        txtMessage.setText(messages[messageNumber - 1]);
    }

    /**
     * Scans every entry without stopping, so when a pair appears more than once, position ends on
     * the last match. Names and birth string must both match at the same index, and birthdays is
     * indexed within the bounds of names.
     */
    private boolean Compare(String[] names, String[] birthdays, String pairNames, String pairBirths) {
        boolean contains = false;
        for (int i = 0; i < names.length; i++) {
            if (pairNames != null && pairNames.equals(names[i]) &&
                    pairBirths != null && pairBirths.equals(birthdays[i])) {
                position = i;
                contains = true;
            }
        }

        return contains;
    }

    /**
     * Renders a view through its drawing cache and returns an independent copy, or null when the
     * cache can't be built.
     */
    public static Bitmap getBitmapFromView(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        // Uses a transparent cache background; if a coloured one was in use, the old cache is
        // dropped so the rebuild uses the new colour.
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The copy is taken before destroyDrawingCache frees the cache bitmap, so the returned
        // bitmap outlives the cache.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Fallback writer into the app's private directory named imageDir; returns the file, or null
     * when compressing, writing or closing fails.
     */
    private File saveToInternalStorage(Bitmap bitmapImage, Context context, String imageName) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        if (!directory.exists()) {
            directory.mkdir();
        }

        File myPath = new File(directory, imageName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(myPath);
            // Quality 100 is the highest JPEG quality; a false result from compress is turned into
            // an exception so it takes the same null path.
            if (!bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("Could not write " + myPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No file is handed on to be shared, so the share reports the error.
            myPath = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                myPath = null;
            }
        }

        return myPath;
    }

    /**
     * Tries the app's external files area first and falls back to saveToInternalStorage on any
     * exception, such as getExternalFilesDir returning null or a failed compress.
     */
    public File saveBitmapAppFolder(Bitmap bitmapImage, Context context, String imageName) {
        try {
            // getExternalFilesDir receives the data directory's path as its subfolder argument, so
            // the file lands in that subfolder of the external files area.
            File filePath = new File(
                    context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())
                            .getAbsolutePath() + File.separator + imageName);

            FileOutputStream fos = new FileOutputStream(filePath);

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            boolean saved = bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();
            if (!saved) {
                throw new IOException("Could not write " + filePath);
            }
            // The bitmap is recycled only after a successful write; on failure it stays usable for
            // the fallback.
            bitmapImage.recycle();

            return filePath;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception above.
        return saveToInternalStorage(bitmapImage, context, imageName);
    }

    /**
     * Returns a value from 1 to the number of messages per group, worked out from two string
     * resources; with 60 messages in 6 groups it returns 1 to 10.
     */
    private int GetRandomNumberMessage() {
        Random rand = new Random();
        int group = Integer.parseInt(getString(R.string.number_of_groups));
        int numberOfMessages = Integer.parseInt(getString(R.string.number_of_messages));
        int array_length = numberOfMessages / group; // messages per group

        return rand.nextInt(array_length) + 1;
    }

    private void AnimateNames() {
        // First step of the chain: after a 1 s delay the names fade in over 1 s, and the end of
        // that fade starts AnimateProgress.
        txtNames.animate().alpha(1.0f).setDuration(1000).setStartDelay(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimateProgress();
            }
        });
    }

    private void AnimateProgress() {
        relativeProgressHolder.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Starts the Handler's counting loop; message code 1 is the only code it acts on.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // progress rises on each message, so the first message shows 1%. For a score of 75,
            // messages show 1 to 74 at 50 ms intervals, and the 75th sets 75% and moves on, about
            // 3.7 s in all.
            progress++;
            if (msg.what == 1) {
                if (progress < percentage) {
                    Log.e("TAG", "PROGRESS");
                    waveProgressbar.setCurrent(progress, progress + "%");
                    this.sendEmptyMessageDelayed(1, 50);

                } else {
                    Log.e("TAG", "END");
                    // Sets the exact final score and hands over to the message fade; no further
                    // message is sent, which ends the loop.
                    waveProgressbar.setCurrent(percentage, percentage + "%");
                    AnimateMessage();
                }
            }
        }
    };

    private void AnimateMessage() {
        relativeMessageHolder.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimateButtons();
            }
        });
    }

    private void AnimateButtons() {
        // The share holder fades alongside the buttons; the null listener clears any earlier one,
        // so only the buttons' fade marks completion.
        relativeShareHolder.animate().alpha(1.0f).setDuration(1000).setListener(null);
        linearButtonsHolder.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only from this point do back presses and the three buttons start to work.
                animationsEnd = true;

                imgTryAgain.setClickable(true);
                imgMoreApps.setClickable(true);
                imgShare.setClickable(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the result is still animating.
        if (animationsEnd) {
            super.onBackPressed();

            // When showInterstitial returns false, the exit uses the fade transition;
            // interstitialClosed also calls finish for the back ad type.
            if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgTryAgain:
                // Try again returns to the previous screen through the same back path, including
                // its ad.
                onBackPressed();
                break;
            case R.id.imgMoreApps:
                startActivity(new Intent(this, PromoWall.class));
                break;
            case R.id.imgShare:
                // Buttons and banner are hidden only while the capture runs and are shown again
                // right after, so they are left out of the image and the screen does not redraw in
                // between.
                imgTryAgain.setVisibility(View.INVISIBLE);
                imgMoreApps.setVisibility(View.INVISIBLE);
                imgShare.setVisibility(View.INVISIBLE);
                BannerHolder.setVisibility(View.INVISIBLE);
                Bitmap b = getBitmapFromView(relativeBackground);
                imgTryAgain.setVisibility(View.VISIBLE);
                imgMoreApps.setVisibility(View.VISIBLE);
                imgShare.setVisibility(View.VISIBLE);
                BannerHolder.setVisibility(View.VISIBLE);
                // Saving runs off the main thread; a null capture makes both save paths fail, and
                // the share ends in the error toast.
                new AsyncScreenshotHelper().execute(b);
                break;
            default:
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncScreenshotHelper extends AsyncTask<Bitmap, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Showing the dialog is wrapped so that a failure there doesn't stop the save.
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected File doInBackground(Bitmap... bitmaps) {
            // Uses a fixed file name, so each share overwrites the previous image.
            return saveBitmapAppFolder(bitmaps[0], CalculateActivity.this, "test.jpeg");
        }

        @Override
        protected void onPostExecute(File imageFile) {
            super.onPostExecute(imageFile);
            try {
                progressDialog.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg"); // configure this to your needs
                Uri screenshotUri;

                // From Android N a file Uri can't be passed to other apps, so a content Uri from
                // the FileProvider registered under the app_id_string authority is used; older
                // versions use the file path directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    screenshotUri = FileProvider
                            .getUriForFile(CalculateActivity.this, getString(R.string.app_id_string), imageFile);
                } else {
                    screenshotUri = Uri.fromFile(imageFile);
                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                // Launched for a result so that returning from the chooser triggers
                // onActivityResult.
                startActivityForResult(Intent.createChooser(shareIntent, "Share image using"), SHARE_REQUEST_CODE);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(CalculateActivity.this, "Error while sharing image.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode isn't checked, so the share interstitial is requested whether the user shared
        // or cancelled.
        if (requestCode == SHARE_REQUEST_CODE) {
            ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Share), this);
        }
    }

    @Override
    protected void onPause() {
        // The banner follows the activity lifecycle, and each call is guarded because Banner may
        // be null.
        if (Banner != null)
            Banner.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (Banner != null)
            Banner.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Banner != null)
            Banner.resume();
    }

    @Override
    public void interstitialClosed(int adType) {
        // Only the back ad closes the screen; closing the share ad leaves it open.
        if (adType == getResources().getInteger(R.integer.Back)) {
            finish();
        }
    }

    @Override
    public void bannerLoaded(boolean success) {
        if (success && BannerHolder != null && Banner != null) {
            // Clearing the holder first means repeated load callbacks add the banner only once.
            BannerHolder.removeAllViews();
            BannerHolder.addView(Banner);
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a score to one of six message groups in bands of ten, with 90 to 100 as the last;
     * anything outside 40 to 100 falls to group 1. For example, 41 gives 1 and 100 gives 6.
     */
    private int GetMessageGroup(int percentage) {
        int group = 1; // default

        if (percentage >= 40 && percentage < 50) {
            group = 1;
        } else if (percentage >= 50 && percentage < 60) {
            group = 2;
        } else if (percentage >= 60 && percentage < 70) {
            group = 3;
        } else if (percentage >= 70 && percentage < 80) {
            group = 4;
        } else if (percentage >= 80 && percentage < 90) {
            group = 5;
        } else if (percentage >= 90 && percentage <= 100) {
            group = 6;
        }

        return group;
    }
}
