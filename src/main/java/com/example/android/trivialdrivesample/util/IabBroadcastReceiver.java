package com.example.android.trivialdrivesample.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every broadcast is ignored; neither the context nor the intent is read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
