/*
 * Keeps the service's widget image square, at least 1.3 times the width of the widget's text view,
 * recalculating on every text change; the other two callbacks do nothing.
 */
package com.ixlaria;

import android.text.Editable;
import android.text.TextWatcher;

public class ResizeTextWatcher implements TextWatcher {
    public final ELMService service;

    public ResizeTextWatcher(ELMService service) {
        this.service = service;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, a text width of 100 px gives round(130.0) = 130 as both the minimum width
        // and height.
        int newSize = (int) Math.round(service.widgetText.getWidth() * 1.3);
        service.widgetImage.setMinimumWidth(newSize);
        service.widgetImage.setMinimumHeight(newSize);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
