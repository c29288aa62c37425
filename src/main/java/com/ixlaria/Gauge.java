package com.ixlaria;

import android.view.View;

/**
 * The needle of the Eco screen's gauge. SensorValuesTask turns each value into a rotation of
 * degreesPerUnit per unit and animates the needle only when that rotation differs from
 * lastRotation (-1 until the first value).
 */
public class Gauge {
    public View needle;
    public int lastRotation = -1;
    public float degreesPerUnit;

    /**
     * The needle sweeps half a circle from zero to maxValue, e.g. 240 km/h gives 0.75 degrees per
     * km/h. It starts back at zero.
     */
    public Gauge(View needle, int maxValue) {
        this.needle = needle;
        this.degreesPerUnit = 180f / maxValue;
        needle.setRotation(0);
    }
}
