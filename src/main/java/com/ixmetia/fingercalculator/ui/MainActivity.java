package com.ixmetia.fingercalculator.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.ixmetia.fingercalculator.R;
import com.ixmetia.fingercalculator.customComponent.DialogBirth;
import com.ixmetia.fingercalculator.customComponent.DialogName;
import com.ixmetia.fingercalculator.customComponent.MyScanningView;
import com.ixmetia.fingercalculator.interfaces.OnScanningFinishedListener;

/**
 * The start: one fingerprint pad per person. A finished scan asks that person's name, then birth
 * date. When both people are entered, the result screen is opened with them.
 */
public class MainActivity extends Activity implements OnScanningFinishedListener {

    // Index 0 belongs to the pad with ID 1, index 1 to the pad with ID 2.
    String[] names, births;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Init();
    }

    /**
     * Shows fresh pads and forgets both people, ready for a new pair.
     */
    private void Init() {
        names = new String[2];
        births = new String[2];
        setContentView(R.layout.activity_main);
        InitPad(findViewById(R.id.scanPersonOne), 1);
        InitPad(findViewById(R.id.scanPersonTwo), 2);
    }

    private void InitPad(MyScanningView pad, int ID) {
        // The images are set before the first layout, so the pad scales them to its size.
        pad.SetBackImage(BitmapFactory.decodeResource(getResources(), R.drawable.pad_back));
        pad.SetFrontImage(BitmapFactory.decodeResource(getResources(), R.drawable.pad_front));
        pad.SetScanner(BitmapFactory.decodeResource(getResources(), R.drawable.pad_scanner));
        pad.SetMask(BitmapFactory.decodeResource(getResources(), R.drawable.pad_mask));
        pad.SetID(ID);
        pad.SetOnScanningFinishedListener(this);
    }

    @Override
    public void onScanningFinished(int ID) {
        AskName(ID);
    }

    private void AskName(final int ID) {
        final DialogName dialogName = new DialogName(this);
        dialogName.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dialogName.okClicked) {
                    Init();
                } else if (dialogName.personName.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please enter a name.", Toast.LENGTH_SHORT).show();
                    dialogName.show();
                } else {
                    names[ID - 1] = dialogName.personName;
                    AskBirth(ID);
                }
            }
        });
        dialogName.show();
        dialogName.setType(ID);
    }

    private void AskBirth(final int ID) {
        final DialogBirth dialogBirth = new DialogBirth(this);
        dialogBirth.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dialogBirth.okClicked) {
                    Init();
                    return;
                }
                births[ID - 1] = dialogBirth.personBirth;
                // A birth date is asked only after the name, so both births mean both people.
                if (births[0] != null && births[1] != null) {
                    Intent intent = new Intent(MainActivity.this, CalculateActivity.class);
                    intent.putExtra("personsNames", names[0] + "#" + names[1]);
                    intent.putExtra("personsBirths", births[0] + "#" + births[1]);
                    startActivity(intent);
                    Init();
                }
            }
        });
        dialogBirth.show();
        dialogBirth.setType(ID);
    }
}
