/*
 * An Application subclass that adds no behaviour of its own.
 */
package com.ixlaria;

import android.app.Application;

public class AnalyticsApplication extends Application {

}
