package com.ixmetia.fingercalculator.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ixmetia.fingercalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculateActivityTest {

    @Test
    public void showsNames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculateActivity.class)
                .putExtra("personsNames", "Ann#Bob").putExtra("personsBirths", "01/Jan/1990#02/Feb/1991");
        CalculateActivity activity = Robolectric.buildActivity(CalculateActivity.class, intent).setup().get();
        assertEquals("Ann & Bob", ((TextView) activity.findViewById(R.id.txtNames)).getText().toString());
    }
}
