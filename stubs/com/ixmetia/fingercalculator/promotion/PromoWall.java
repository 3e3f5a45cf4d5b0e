package com.ixmetia.fingercalculator.promotion;

import android.app.Activity;

/**
 * Stand-in for the maker's "more apps" promotion screen: a plain, empty activity.
 */
public class PromoWall extends Activity {
}
