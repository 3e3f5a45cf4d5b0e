/*
 * Robolectric tests that drive the name, birth-date and progress dialogs on their own, through
 * their public fields and buttons. Each test builds its dialog on a plain Activity and usually
 * shows it first. It then sets or steps values, presses a button found by its resource ID, and
 * checks the fields and views the dialog exposes. The helper repeat builds over-long input. The
 * helper step presses a DateTimePicker's "+" or "-" button, which are the first and third children
 * of the column holding each display.
 */
package com.ixmetia.fingercalculator.customComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmetia.fingercalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own freshly
     * set-up Activity to host its dialog.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static String repeat(char c, int times) {
        // A new char array is filled with '\0', so replacing that character gives times copies of
        // c; for example 'a' and 3 give "aaa".
        return new String(new char[times]).replace('\0', c);
    }

    /** Presses the "+" (up) or "-" button of the picker part that display shows. */
    private static void step(TextView display, boolean up) {
        ((ViewGroup) display.getParent()).getChildAt(up ? 0 : 2).performClick();
    }

    @Test
    public void nameDialogTakesTheTrimmedName() {
        DialogName dialog = new DialogName(activity);
        dialog.show();
        // setType is called after show, in the same order MainActivity uses; types 1 and 2 pick
        // the person-one and person-two label strings.
        dialog.setType(1);
        assertEquals(activity.getString(R.string.person_one_name_text), dialog.txtName.getText().toString());
        dialog.setType(2);
        assertEquals(activity.getString(R.string.person_two_name_text), dialog.txtName.getText().toString());

        // Leading and trailing spaces are expected to be removed from both the stored personName
        // and the edit text once OK is pressed, and OK is expected to close the dialog.
        dialog.setName("  Ann Lee ");
        dialog.findViewById(R.id.btnOkDialogName).performClick();
        assertEquals("Ann Lee", dialog.personName);
        assertEquals("Ann Lee", dialog.etxName.getText().toString());
        assertTrue(dialog.okClicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nameIsCappedAtThirtyFiveAndSpacesGiveAnEmptyName() {
        DialogName dialog = new DialogName(activity);
        dialog.show();
        dialog.etxName.setText(repeat('a', 35));
        assertEquals(35, dialog.etxName.length());
        // 35 characters fit; a 36th is expected to be dropped, so the field holds at most 35.
        dialog.etxName.setText(repeat('b', 36));
        assertEquals(repeat('b', 35), dialog.etxName.getText().toString());

        // A name of only spaces trims to "", which MainActivity answers with a toast before asking
        // again.
        dialog.setName("   ");
        dialog.findViewById(R.id.btnOkDialogName).performClick();
        assertEquals("", dialog.personName);
    }

    @Test
    public void nameDialogCancelKeepsTheNameAndBackDoesNotClose() {
        DialogName dialog = new DialogName(activity);
        dialog.show();
        // Back is expected to leave the dialog open, so a person can only leave through OK or
        // Cancel, which MainActivity's dismiss listener tells apart by okClicked.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Text typed before Cancel is expected not to reach personName, which stays null.
        dialog.setName("Ann");
        dialog.findViewById(R.id.btnCancelDialogName).performClick();
        assertFalse(dialog.okClicked);
        assertNull(dialog.personName);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void birthDialogStepsTheDateAndTakesIt() {
        DialogBirth dialog = new DialogBirth(activity);
        dialog.show();
        dialog.setType(2);
        assertEquals(activity.getString(R.string.person_two_birth_date_text), dialog.txtBirth.getText().toString());

        DateTimePicker picker = dialog.datePicker;
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), picker.year_display.getText().toString());
        // The picker starts at today, so one "-" on the year gives last year; the February check
        // below is worked out for that year.
        step(picker.year_display, false);
        int year = today.get(Calendar.YEAR) - 1;
        assertEquals(String.valueOf(year), picker.year_display.getText().toString());
        // To 31 January, then one month up: the day is brought back to February's last.
        while (picker.getMonthInt() != Calendar.JANUARY) step(picker.month_display, false);
        while (picker.getDay() != 31) step(picker.date_display, true);
        assertEquals("Jan", picker.month_display.getText().toString());
        step(picker.month_display, true);
        // February's length for that year: 29 in a leap year, otherwise 28, which is where
        // Calendar.add is expected to leave day 31.
        int lastDay = new Calendar.Builder().setDate(year, Calendar.FEBRUARY, 1).build()
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals("Feb", picker.month_display.getText().toString());
        assertEquals(String.valueOf(lastDay), picker.date_display.getText().toString());
        step(picker.date_display, false);

        dialog.findViewById(R.id.btnOkDialogBirth).performClick();
        // lastDay - 1 is 27 or 28, always two digits, so the expected "day/short month/year"
        // string holds whether or not the day is padded.
        assertEquals((lastDay - 1) + "/Feb/" + year, dialog.personBirth);
        assertTrue(dialog.okClicked);
    }

    @Test
    public void birthDialogCancelKeepsTheEarlierDate() {
        DialogBirth dialog = new DialogBirth(activity);
        dialog.show();
        // personBirth is set directly, as if an earlier OK had taken it; stepping the picker and
        // then pressing Cancel is expected to leave that value unchanged.
        dialog.personBirth = "05/Mar/1990";
        step(dialog.datePicker.year_display, true);
        dialog.findViewById(R.id.btnCancelDialogBirth).performClick();
        assertEquals("05/Mar/1990", dialog.personBirth);
        assertFalse(dialog.okClicked);
    }

    @Test
    public void progressDialogShowsMessageAndCutsLongTitles() {
        ProgressDialog dialog = new ProgressDialog(activity);
        // The title and message views are found by ID on the dialog without showing it.
        TextView title = dialog.findViewById(R.id.txtTittle);
        TextView message = dialog.findViewById(R.id.txtMessage);
        dialog.setMessage("Please wait...");
        assertEquals("Please wait...", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());

        // Titles of up to 73 characters are shown whole; a 74-character title is expected to
        // become its first 69 characters plus "...".
        dialog.setTitle(repeat('t', 73));
        assertEquals(repeat('t', 73), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        dialog.setTitle(repeat('u', 74));
        assertEquals(repeat('u', 69) + "...", title.getText().toString());
    }
}
