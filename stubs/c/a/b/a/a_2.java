// Stand-in for the Play Store's in-app billing service (not served here): answers unpaid, nothing owned or sold.
package c.a.b.a;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public interface a_2 {
    /** The owned items (getPurchases): none. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken);

    /** The details of the items (getSkuDetails): none. */
    Bundle a(int apiVersion, String packageName, String type, Bundle skus);

    /** A buy intent for the item (getBuyIntent): none. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload);

    class a_3 implements a_2 {
        /** The service behind the binder: always the unpaid store. */
        public static a_2 a(IBinder binder) {
            return new a_3();
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle details = new Bundle();
            details.putInt("RESPONSE_CODE", 0);
            details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return details;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return new Bundle();
        }
    }
}
