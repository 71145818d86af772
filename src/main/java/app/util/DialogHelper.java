/*
 * Shows alert, choice and custom HTML dialogs tied to an Activity, and posts toasts to the main
 * thread. The AlertDialog helpers refuse to show when the activity has no window or is finishing,
 * and return null then, so callers must expect null. Choice dialogs are non-cancelable, so a
 * button is the only way out, and a missing negative listener becomes a plain dismiss.
 * Application-wide strings and toasts use the application context from VoxoxApp rather than the
 * activity, so they do not depend on the activity still being alive.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import app.api.ServerUrls;
import app.ui.SessionManager2;
import app.widget.CustomToast;
import util.IntentChooser;

public final class DialogHelper {

    public static void showEmergencyDisclaimer(final Activity activity) {
        // The message embeds the application name, read through the application context. The
        // dialog is non-cancelable, and its single button records through SessionManager2 that the
        // disclaimer should not be shown again.
        showAlertDialog(activity, R.string.title_emergency_service_disclaimer,
                        activity.getResources().getString(R.string.info_emergency_service_disclaimer, getString(R.string.application_name)),
                        R.string.action_emergency_service_disclaimer, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                SessionManager2.INSTANCE.disableEmergencyDisclaimer(activity);
                            }
                        }
        );
    }

    /**
     * Shows a title-less dialog from the custom_dialog layout whose message is parsed as HTML. Any
     * failure, such as a missing view id, is printed and swallowed, so nothing is thrown to the
     * caller.
     */
    public static void showCustomDialog(final Context activity, final String htmlMessage) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            final TextView text = dialog.findViewById(R.id.message_text_dialog);
            text.setText(CompatUtils.fromHtmlCompat(htmlMessage));
            // Without LinkMovementMethod, links in the HTML text would be drawn but could not be
            // tapped.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            final Button dialogButton = dialog.findViewById(R.id.button_dialog);
            dialogButton.setOnClickListener((final View v) -> dismissDialog(dialog, v));
            dialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and HTML handling as showCustomDialog, except that the button also finishes the
     * given activity.
     */
    public static void showFinishingDialog(final Activity activity, final String htmlMessage) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            final TextView text = dialog.findViewById(R.id.message_text_dialog);
            text.setText(CompatUtils.fromHtmlCompat(htmlMessage));// fromHtml
            text.setMovementMethod(LinkMovementMethod.getInstance());
            final Button dialogButton = dialog.findViewById(R.id.button_dialog);
            dialogButton.setOnClickListener((final View v) -> dismissAndFinish(dialog, activity, v));
            dialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons finish the activity: "not now" just finishes it, while "update" finishes it and
     * then opens the store listing for this package.
     */
    public static void showServerApiVersionMismatchDialog(final Activity activity) {
        showChoiceDialog(activity, R.string.error_connecting_to_server, activity.getResources().getString(R.string.error_app_version_not_supported, activity.getString(R.string.application_name)), R.string.action_update, R.string.action_not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                AppLog.logDebug("showServerApiVersionMismatchDialog()", "The user chose to update the App, so we open Google Play");
                final String appPkgName = activity.getPackageName();
                activity.finish();
                try {
                    AppLog.logDebug("showServerApiVersionMismatchDialog()", "The user chose to update the App, so we open Google Play. " + appPkgName);
                    // Tries the market: scheme first. saveApiVersionCheck runs only when this
                    // launch succeeds, because an ActivityNotFoundException jumps straight to the
                    // web fallback.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkgName)));
                    SessionManager2.INSTANCE.saveApiVersionCheck(activity, true, 0L);
                } catch (final ActivityNotFoundException anfe) {
                    AppLog.logErrorWithException("showServerApiVersionMismatchDialog()", "The user chose to update the App, but we got an exception doing so", anfe);
                    //if no market app installed
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPkgName)));
                }
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                activity.finish();
            }
        });
    }

    /**
     * Returns the shown dialog, or null when the activity cannot host one.
     */
    private static AlertDialog showAlertDialog(final Activity activity,
                                               final int titleId,
                                               final String message,
                                               final int actionStringId,
                                               final DialogInterface.OnClickListener actionListener) {

        AlertDialog dialog = null;
        // Prevent from showing the dialog when the activity is no longer running.
        if (activity.getWindow() != null && !activity.isFinishing()) {
            dialog = new AlertDialog.Builder(activity).setTitle(titleId).setMessage(message).setPositiveButton(actionStringId, actionListener).setCancelable(false).create();
            dialog.show();
            // The button is looked up after show(), once the dialog's views exist; its caption
            // keeps the resource's own letter case.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        }
        return dialog;
    }

    /**
     * A titleId of -1 means no title. A null negativeListener is replaced by one that only
     * dismisses, so the negative button always closes the dialog.
     */
    public static AlertDialog showChoiceDialog(final Activity activity, final int iTitleId, final String sMessage, final int actionTrueStringId, final int actionFalseStringId,
                                               final DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = null;
        if (activity.getWindow() != null && !activity.isFinishing()) {
            if (null == negativeListener) {
                negativeListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                };
            }
            // -1 is the sentinel for no title, because setTitle with -1 would be looked up as a
            // string resource.
            if (-1 == iTitleId) {
                dialog = new AlertDialog.Builder(activity).setMessage(sMessage).setNegativeButton(actionFalseStringId, negativeListener).setPositiveButton(actionTrueStringId, positiveListener).setCancelable(false).create();
            } else {
                dialog = new AlertDialog.Builder(activity).setTitle(iTitleId).setMessage(sMessage).setNegativeButton(actionFalseStringId, negativeListener).setPositiveButton(actionTrueStringId, positiveListener).setCancelable(false).create();
            }
            dialog.show();
        }
        return dialog;
    }


    /**
     * @param activity                     Activity in which context this dialog will appear.
     * @param titleId                      Title id of the dialog. If no title needs to be displayed, use -1.
     * @param messageId                    Message resource id of the dialog.
     * @param actionTrueStringId           String resource Id for positive button
     * @param actionFalseStringId          String resource Button for negative button
     * @param posButtonClickListener Click action for positive button.
     * @param negButtonClickListener Click action for negative button.
     */
    public static AlertDialog showChoiceDialogById(final Activity activity, final int titleId, final int messageId, final int actionTrueStringId, final int actionFalseStringId,
                                                   final DialogInterface.OnClickListener posButtonClickListener, final DialogInterface.OnClickListener negButtonClickListener) {
        // Resolves messageId through the activity and delegates, so the same -1 title rule and
        // null-listener default apply.
        return showChoiceDialog(activity, titleId, activity.getString(messageId), actionTrueStringId, actionFalseStringId, posButtonClickListener, negButtonClickListener);
    }

    public static void noOp(String name) {
        // do nothing
    }

    /**
     * Uses the application context so that strings and toasts still work after an activity is
     * gone.
     */
    private static Context getAppContext() {
        return VoxoxApp.getInstance().getApplicationContext();
    }

    private static String getString(final int resId) {
        return getAppContext().getString(resId);
    }

    private static void showLongToast(final int resId) {
        // Long and short toasts differ only by the boolean passed here: true for long, false for
        // short.
        new CustomToast(getAppContext(), getString(resId), true);
    }

    private static void showLongToast(final String message) {
        new CustomToast(getAppContext(), message, true);
    }

    private static void showShortToast(final int resId) {
        new CustomToast(getAppContext(), getString(resId), false);
    }

    /**
     * Shows a Toast message on the main thread.
     */
    public static void postLongToast(final int resId) {
        (new Handler(Looper.getMainLooper())).post(() -> showLongToast(resId));
    }

    /**
     * Posting to the main looper lets these methods be called from any thread; the toast appears
     * on a later pass of the UI loop.
     */
    public static void postLongToast(final String message) {
        (new Handler(Looper.getMainLooper())).post(() -> showLongToast(message));
    }

    public static void postShortToast(final int resId) {
        (new Handler(Looper.getMainLooper())).post(() -> showShortToast(resId));
    }

    /**
     * A suggestion dialog with a link to upgrade the plan when SMS is not available for the destination.
     */
    public static void showSmsUpgradeDialog(final AppCompatActivity activity, final int errorCode) {

        // Acts only for error code -32046 and a non-null activity; any other code is ignored
        // silently.
        if (-32046 == errorCode && null != activity) {

            final DialogInterface.OnClickListener upgradePlanOnClick = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    // The plans URL comes from ServerUrls at tap time and is opened through a
                    // chooser titled from resources.
                    final Uri website = Uri.parse(ServerUrls.getPlansUrl());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, website);
                    IntentChooser.launchChooser(activity, intent, getString(R.string.title_complete_action_with));
                }
            };
            // The negative listener is null, so showChoiceDialog supplies its default dismiss-only
            // handler.
            DialogHelper.showChoiceDialogById(activity, R.string.action_upgrade, R.string.error_reached_sms_not_available_destination,
                                              R.string.action_upgrade, R.string.action_cancel, upgradePlanOnClick, null);
        }
    }

    private static void dismissDialog(final Dialog dialog, final View v) {
        // cancel() dismisses the dialog and also fires any cancel listener.
        dialog.cancel();
    }

    private static void dismissAndFinish(final Dialog dialog, final Activity activity, final View v) {
        dialog.cancel();
        activity.finish();
    }

}
