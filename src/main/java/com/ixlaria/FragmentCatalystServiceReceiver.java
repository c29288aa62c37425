/*
 * A ResultReceiver built without a Handler, so onReceiveResult runs on the sending thread, where
 * it discards every result.
 */
package com.ixlaria;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

 public class FragmentCatalystServiceReceiver extends ResultReceiver {
   protected FragmentCatalystServiceReceiver(){
     super((Handler) null);
   }
   /**
    * Results sent to this receiver are ignored.
    */
   @Override public void onReceiveResult(int resultCode, Bundle resultData){}
 }
