package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.DialogFragment;

public class FilterDialog extends DialogFragment {
    NoticeDialogListener mListener;
    /**
     * Apply handlers call mListener without a null check, so set it before showing.
     */
    public void setListener(NoticeDialogListener listener){
        this.mListener = listener;
    }
}
