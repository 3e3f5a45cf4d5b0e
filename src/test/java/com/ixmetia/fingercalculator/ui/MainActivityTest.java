/*
 * Robolectric tests that drive the start screen through its pads and dialogs, as a user would.
 * scan presses a pad's front image and runs three seconds of frames. enterName and enterBirth fill
 * the latest dialog and press OK. idle moves the main looper on in 10 ms slices, so animations see
 * each frame fall due. The tests check the order of names and births in the intent sent to the
 * result screen, how a scan reacts to the finger lifting or sliding away, and that a blank name or
 * a cancel asks again or rebuilds the screen.
 */
package com.ixmetia.fingercalculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixmetia.fingercalculator.R;
import com.ixmetia.fingercalculator.customComponent.DialogBirth;
import com.ixmetia.fingercalculator.customComponent.DialogName;
import com.ixmetia.fingercalculator.customComponent.MyScanningView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /** Moves the clock on in steps, so that each step runs the frames that fall due. */
    private static void idle(int millis) {
        // idle(0) still runs one 0 ms slice, which runs tasks already due, such as dismiss
        // listeners; 25 runs slices of 10, 10 and 10.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(millis, 10)));
            millis -= 10;
        } while (millis > 0);
    }

    private static void touch(View view, int action, float x) {
        // The touch is at y 5; an x of -1 lies left of the view, off its bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    private MyScanningView scan(int padId) {
        MyScanningView pad = activity.findViewById(padId);
        // Child 1 is the pad's front image, as the hold test names it. Holding it for 3000 ms is
        // expected to finish a scan and open the name dialog.
        touch(pad.getChildAt(1), MotionEvent.ACTION_DOWN, 5);
        idle(3000);
        return pad;
    }

    private DialogName enterName(String name) {
        // The latest dialog is the one the last scan or OK opened, so calls must follow the scan,
        // name, birth order.
        DialogName dialog = (DialogName) ShadowDialog.getLatestDialog();
        dialog.setName(name);
        dialog.findViewById(R.id.btnOkDialogName).performClick();
        idle(0);
        return dialog;
    }

    /** Takes the picker's date, a year back per step, and returns what the dialog gives. */
    private String enterBirth(int yearsBack) {
        DialogBirth dialog = (DialogBirth) ShadowDialog.getLatestDialog();
        // Child 2 of the year column is its "-" button, so each pass moves the year back by one.
        for (int i = 0; i < yearsBack; i++) {
            ((ViewGroup) dialog.datePicker.year_display.getParent()).getChildAt(2).performClick();
        }
        dialog.findViewById(R.id.btnOkDialogBirth).performClick();
        idle(0);
        return dialog.personBirth;
    }

    @Test
    public void bothPadsScannedAndEnteredOpenTheResultInPadOrder() {
        // Pad two is scanned first, and the people get different birth years. Finding Ann's name
        // and birth first in the intent therefore shows that the entries are ordered by pad ID,
        // not by scan order.
        MyScanningView padTwo = scan(R.id.scanPersonTwo);
        enterName("Bob");
        String birthTwo = enterBirth(1);
        scan(R.id.scanPersonOne);
        enterName("Ann");
        String birthOne = enterBirth(2);

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalculateActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Ann#Bob", result.getStringExtra("personsNames"));
        assertEquals(birthOne + "#" + birthTwo, result.getStringExtra("personsBirths"));
        // Back from the result, the start screen is fresh.
        assertNotSame(padTwo, activity.findViewById(R.id.scanPersonTwo));
    }

    @Test
    public void padScansWhileHeldResetsWhenLeftAndReportsItsIdOnce() {
        MyScanningView pad = activity.findViewById(R.id.scanPersonOne);
        View front = pad.getChildAt(1), scanner = pad.getChildAt(2);
        final int[] reported = {0};
        // The listener adds each reported ID, so one report from pad 1 gives 1 and a repeat would
        // give 2.
        pad.SetOnScanningFinishedListener(ID -> reported[0] += ID);
        // Frames then run only as the clock is moved on, so the scan can be held part way.
        ShadowChoreographer.setPaused(true);

        touch(front, MotionEvent.ACTION_DOWN, 5);
        // After a second of holding, the scanner is expected to be showing and moved down; lifting
        // the finger is expected to hide it and return it to the top.
        idle(1000);
        assertEquals(View.VISIBLE, scanner.getVisibility());
        assertTrue(scanner.getTranslationY() > 0);
        touch(front, MotionEvent.ACTION_UP, 5);
        assertEquals(View.INVISIBLE, scanner.getVisibility());
        assertEquals(0f, scanner.getTranslationY(), 0f);

        touch(front, MotionEvent.ACTION_DOWN, 5);
        idle(1000);
        // Sliding off the pad is expected to stop the scan as well, with no report even after
        // three more seconds.
        touch(front, MotionEvent.ACTION_MOVE, -1);
        assertEquals(View.INVISIBLE, scanner.getVisibility());
        idle(3000);
        assertEquals(0, reported[0]);

        // A full hold reports once and hides the front image; touching again afterwards is
        // expected to report nothing more.
        touch(front, MotionEvent.ACTION_DOWN, 5);
        idle(3000);
        assertEquals(1, reported[0]);
        assertEquals(View.INVISIBLE, front.getVisibility());
        touch(front, MotionEvent.ACTION_DOWN, 5);
        idle(3000);
        assertEquals(1, reported[0]);
    }

    @Test
    public void emptyNameIsAskedAgainAndCancelStartsOver() {
        scan(R.id.scanPersonOne);
        // A blank name is expected to show the toast and keep the same dialog open, so the next
        // enterName fills that dialog again.
        DialogName dialog = enterName("   ");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        enterName("Ann");
        enterBirth(0);
        MyScanningView padTwo = scan(R.id.scanPersonTwo);
        ((DialogName) ShadowDialog.getLatestDialog()).findViewById(R.id.btnCancelDialogName).performClick();
        idle(0);
        assertNotSame(padTwo, activity.findViewById(R.id.scanPersonTwo));
        assertNull(activity.names[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
