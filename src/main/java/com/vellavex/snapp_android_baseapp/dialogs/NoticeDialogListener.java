/*
 * Callback for a filter dialog's owner; Apply calls onDialogPositiveClick.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

public interface NoticeDialogListener {
    public void onDialogPositiveClick(String data);
    public void onDialogNegativeClick(String data);
}
