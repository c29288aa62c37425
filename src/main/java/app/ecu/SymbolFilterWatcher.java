package app.ecu;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps the code field of DtcFragment to the characters a trouble code can hold (letters and
 * digits). Anything else is dropped and the snackbar (snack_space) tells the user so. Dropping
 * changes the text again, which calls this watcher once more; filtering guards against that.
 */
public class SymbolFilterWatcher implements TextWatcher {
    public final DtcFragment fragment;
    public final EditText editText;
    public final Snackbar snackbar;
    public boolean filtering = false;

    public SymbolFilterWatcher(DtcFragment fragment, EditText editText, Snackbar snackbar) {
        this.fragment = fragment;
        this.editText = editText;
        this.snackbar = snackbar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (filtering) {
            return;
        }
        String text = s.toString();
        String kept = text.replaceAll("[^A-Za-z0-9]", "");
        if (!kept.equals(text)) {
            filtering = true;
            try {
                s.replace(0, s.length(), kept);
            } finally {
                filtering = false;
            }
            snackbar.show();
        }
    }
}
