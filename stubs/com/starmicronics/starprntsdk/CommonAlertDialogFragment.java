// Stand-in for the StarPRNT sample's alert dialog fragment; only its result callback is used.
package com.starmicronics.starprntsdk;

import android.content.Intent;

public class CommonAlertDialogFragment {
    public interface Callback {
        void onDialogResult(String tag, Intent data);
    }
}
