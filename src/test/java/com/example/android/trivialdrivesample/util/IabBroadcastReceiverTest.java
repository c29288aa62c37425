/*
 * Registers two IabBroadcastReceiver instances, each with its own counting listener, sends one
 * purchases-updated broadcast, and runs the main looper so Robolectric delivers it. "1 1" shows
 * that each receiver called its own listener exactly once and neither called the other's.
 */
package com.example.android.trivialdrivesample.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabBroadcastReceiverTest {
    @Test
    public void eachPurchasesUpdatedBroadcastReachesTheReceiversOwnListener() {
        Context context = RuntimeEnvironment.getApplication();
        int[] heard = new int[2];
        context.registerReceiver(new IabBroadcastReceiver(() -> heard[0]++), new IntentFilter(IabBroadcastReceiver.ACTION), Context.RECEIVER_EXPORTED);
        context.registerReceiver(new IabBroadcastReceiver(() -> heard[1]++), new IntentFilter(IabBroadcastReceiver.ACTION), Context.RECEIVER_EXPORTED);
        // The action is written out in full, so it must equal IabBroadcastReceiver.ACTION for both
        // filters to match.
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 1", heard[0] + " " + heard[1]);
    }
}
