package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which no registry here serves: a plain view that shows
 * nothing, with the lifecycle calls that the app makes.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
