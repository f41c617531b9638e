/*
 * Builds and shows MaterialDialog alerts, two-button prompts, error dialogs and indeterminate
 * progress dialogs from a single shared instance. Most overloads only resolve string ids or fill
 * in default labels and callbacks, then delegate to an overload that runs the builder. Every show
 * method stores the dialog it shows in one shared field, replacing the previous reference. hide()
 * works only on that field. The buildErrorDialog methods return a dialog without storing or
 * showing it.
 */
package dev.zero.io;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import dev.zero.application.Utils;

/**
 * The single enum constant acts as a process-wide singleton, so every caller shares the one dialog
 * field below.
 */
public enum  DialogManager {
    Instance;

    /**
     * Holds the most recently shown dialog. A new show overwrites it without dismissing the old
     * one, so hide() can reach only the latest. Dialogs returned by buildErrorDialog are never
     * stored here.
     */
    private MaterialDialog dialog;

    public void showAlert(Context context, String title, CharSequence msg){
        // Delegates to the five-argument String overload with no OK callback and no cancel
        // listener.
        showAlert(context, title, msg, null, null);
    }

    public void showAlert(Context context, int titleId, CharSequence msg){
        // Only the title is resolved here. The message is passed on as given.
        showAlert(context, context.getString(titleId), msg, null, null);
    }

    public void showAlert(Context context, int titleId, CharSequence msg, MaterialDialog.SingleButtonCallback callback){
        showAlert(context, context.getString(titleId), msg, callback, null);
    }

    public void showAlert(Context context, String title, CharSequence msg, MaterialDialog.SingleButtonCallback callback){
        showAlert(context, title, msg, callback, null);
    }

    public void showAlert(Context context, int titleId, int msgId){
        // Both ids go unresolved to the five-argument int overload, where the builder resolves
        // them.
        showAlert(context, titleId, msgId, null, null);
    }

    public void showAlert(Context context, int titleId, int msgId, MaterialDialog.SingleButtonCallback callback){
        showAlert(context, titleId, msgId, callback, null);
    }

    public void showAlert(Context context, int titleId, int msgId, MaterialDialog.SingleButtonCallback callback, DialogInterface.OnCancelListener onCancelListener){
        // One button labelled with ok_btn. The callback is bound to the positive button, and the
        // cancel listener runs when the dialog is cancelled rather than confirmed.
        dialog = new MaterialDialog.Builder(context)
                .title(titleId)
                .content(msgId)
                .positiveText(R.string.ok_btn)
                .onPositive(callback)
                .cancelListener(onCancelListener)
                .build();
        dialog.show();
    }

    public void showAlert(Context context, int titleId, int msgId, int positiveId, int screeningId, MaterialDialog.SingleButtonCallback callback, DialogInterface.OnCancelListener onCancelListener){
        // Resolves both ids to strings first, so the seven-argument CharSequence overload does the
        // building.
        showAlert(context, context.getString(titleId), context.getString(msgId), positiveId, screeningId, callback, onCancelListener);
    }

    public void showAlert(Context context, String title, CharSequence msg, int positiveId, int screeningId, MaterialDialog.SingleButtonCallback callback, DialogInterface.OnCancelListener onCancelListener){
        // Two buttons: screeningId labels the negative one. Only the positive button gets a
        // callback, and no negative handler is attached here.
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .positiveText(positiveId)
                .negativeText(screeningId)
                .onPositive(callback)
                .cancelListener(onCancelListener)
                .build();
        dialog.show();
    }

    public void showOkCancelAlert(Context context, int titleId, int msgId, MaterialDialog.SingleButtonCallback callback, DialogInterface.OnCancelListener onCancelListener){
        // Fixes the labels to ok_btn and cancel. The callback still fires only for the OK button.
        showAlert(context, titleId, msgId, R.string.ok_btn, R.string.cancel, callback, onCancelListener);
    }

    public void showOkCancelAlert(Context context, String title, CharSequence msg, MaterialDialog.SingleButtonCallback callback, DialogInterface.OnCancelListener onCancelListener){
        showAlert(context, title, msg, R.string.ok_btn, R.string.cancel, callback, onCancelListener);
    }

    public void showAlert(Context context, String title, CharSequence msg, MaterialDialog.SingleButtonCallback callback, DialogInterface.OnCancelListener onCancelListener){
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .positiveText(R.string.ok_btn)
                .onPositive(callback)
                .cancelListener(onCancelListener)
                .build();
        dialog.show();
    }

    public void showAlertTwoButtons(Context context, int titleId, int msgId, int positiveId, int screeningId, MaterialDialog.SingleButtonCallback positiveCallback, MaterialDialog.SingleButtonCallback negativeCallback){
        // Unlike the seven-argument alerts, this one binds a handler to the negative button and
        // sets no cancel listener.
        dialog = new MaterialDialog.Builder(context)
                .title(titleId)
                .content(msgId)
                .positiveText(positiveId)
                .negativeText(screeningId)
                .onPositive(positiveCallback)
                .onNegative(negativeCallback)
                .build();
        dialog.show();
    }

    /**
     * Returns the dialog without showing it or storing it in the field, so the caller must show it
     * and dismiss it, and hide() will not affect it.
     */
    public MaterialDialog buildErrorDialog(Context context, int titleId, int msgId, int iconId,
                                           int positiveId, MaterialDialog.SingleButtonCallback singleButtonCallback){
        return buildErrorDialog(context, context.getString(titleId), context.getString(msgId), iconId, positiveId, singleButtonCallback);
    }

    public MaterialDialog buildErrorDialog(Context context, String title, CharSequence msg, int iconId,
                                           int positiveId, MaterialDialog.SingleButtonCallback singleButtonCallback){
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .positiveText(positiveId)
                .iconRes(iconId)
                .cancelable(true)
                .onPositive(singleButtonCallback)
                .build();
    }

    /**
     * The label named negativeId is set on the neutral button, and negativeCallback is bound to
     * neutral clicks, so the second action appears in the neutral slot.
     */
    public MaterialDialog buildErrorDialog(Context context, int titleId, int msgId, int iconId,
                                           int positiveId,
                                           int negativeId,
                                           MaterialDialog.SingleButtonCallback positiveCallback,
                                           MaterialDialog.SingleButtonCallback negativeCallback){
        return new MaterialDialog.Builder(context)
                .title(titleId)
                .content(msgId)
                .positiveText(positiveId)
                .neutralText(negativeId)
                .iconRes(iconId)
                .cancelable(true)
                .onPositive(positiveCallback)
                .onNeutral(negativeCallback)
                .build();
    }

    public void showErrorDialog(Context context, int titleId,
                                int msgId,
                                MaterialDialog.SingleButtonCallback callback){
        // Adds the error icon and an OK label to a single-button error dialog, and stores the
        // result so hide() can dismiss it.
        dialog = buildErrorDialog(context, titleId, msgId, R.drawable.ic_error, R.string.ok_btn, callback);
        dialog.show();
    }

    public void showErrorDialog(Context context, int titleId,
                                int msgId,
                                int neutralTextId,
                                MaterialDialog.SingleButtonCallback okCallback){
        // Despite its name, neutralTextId is passed as the positive label. The dialog has one
        // button, and okCallback runs on it.
        dialog = buildErrorDialog(context, titleId, msgId, R.drawable.ic_error, neutralTextId, okCallback);
        dialog.show();
    }

    public void showErrorDialog(Context context, int titleId,
                                int msgId,
                                int neutralTextId,
                                MaterialDialog.SingleButtonCallback okCallback,
                                MaterialDialog.SingleButtonCallback cancelCallback){
        // The positive button is fixed to ok_btn with okCallback. neutralTextId labels the neutral
        // button, which runs cancelCallback.
        dialog = buildErrorDialog(context, titleId, msgId, R.drawable.ic_error, R.string.ok_btn, neutralTextId, okCallback, cancelCallback);
        dialog.show();
    }

    public void showErrorDialog(Context context, int titleId,
                                int msgId,
                                int positTextId,
                                int neutralTextId,
                                MaterialDialog.SingleButtonCallback okCallback,
                                MaterialDialog.SingleButtonCallback cancelCallback){
        // Same as above, but the caller also chooses the positive label.
        dialog = buildErrorDialog(context, titleId, msgId, R.drawable.ic_error, positTextId, neutralTextId, okCallback, cancelCallback);
        dialog.show();
    }

    public void showErrorDialog(Context context, int titleId,
                                CharSequence msg,
                                MaterialDialog.SingleButtonCallback singleButtonCallback){
        // Resolves only the title; msg may be any CharSequence.
        dialog = buildErrorDialog(context, context.getString(titleId), msg, R.drawable.ic_error, R.string.ok_btn, singleButtonCallback);
        dialog.show();
    }

    public void showProgressDialog(Context context, int titleId, int msgId){
        // progress(true, 0) makes the progress indeterminate. cancelable(false) blocks back-press
        // and outside-touch dismissal, so the dialog stays until hide() is called.
        dialog = new MaterialDialog.Builder(context)
                .title(titleId)
                .content(msgId)
                .progress(true, 0)
                .cancelable(false)
                .build();
        dialog.show();
    }

    public void showProgressDialog(Context context){
        // Same as the other progress dialog, without a title and with the please_wait text as
        // content.
        dialog = new MaterialDialog.Builder(context)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
        dialog.show();
    }

    /**
     * msg goes to content unchanged, so any formatting must already be in the CharSequence.
     * cancelable(false) blocks back-press and outside-touch dismissal.
     */
    public void showAlertWithHtml(Context context, int titleId, CharSequence msg, MaterialDialog.SingleButtonCallback singleButtonCallback){
        dialog = new MaterialDialog.Builder(context)
                .title(titleId)
                .content(msg)
                .positiveText(R.string.ok_btn)
                .cancelable(false)
                .onPositive(singleButtonCallback)
                .build();
        dialog.show();
    }

    public void hide(){
        try {
            // The null check covers the case where nothing has been shown yet. isShowing() skips a
            // dialog that is already dismissed, so repeated calls are harmless.
            if (dialog != null && dialog.isShowing()){
                Utils.p("dialog.dismiss()");
                // On success the field keeps the dismissed dialog, and the next call sees
                // isShowing() false.
                dialog.dismiss();
            }
        } catch ( IllegalArgumentException e){
            e.printStackTrace();
            Utils.p(e);
            dialog = null;
        }
    }
}
