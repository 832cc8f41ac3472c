package com.jalvedex.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialogs, built as alert dialogs.
 */
public class CustomDialog {
    public static class Builder extends AlertDialog.Builder {
        /**
         * Needs an activity context, since an alert dialog is shown in an activity window.
         */
        public Builder(Context context) {
            super(context);
        }
    }
}
