package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;

public class FilterDialog extends DialogFragment {
    NoticeDialogListener mListener;
    /**
     * Apply handlers call mListener without a null check, so set it before showing.
     */
    public void setListener(NoticeDialogListener listener){
        this.mListener = listener;
    }

    /**
     * The filter and listener live only in fields, which are lost when the framework rebuilds the
     * activity. A dialog it restores without them is dropped; the rebuilt screen's rows open new
     * ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }
}
