/*
 * Runs the contacts-read permission flow for subclasses. checkPermissons records a caller code,
 * then calls onPermissionAllowed at once, shows a rationale dialog, or asks the system directly.
 * The system's answer reaches onRequestPermissionsResult, which forwards to a static handler. That
 * handler calls onPermissionAllowed or onPermissionDenied, or onNeverAskPermission when the system
 * will no longer prompt, which offers the app settings page. Subclasses implement the two
 * callbacks and can read permissionCode to tell which action asked.
 */
package com.telvovia.simpleblast.Activities.Base;

import static android.Manifest.permission.READ_CONTACTS;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.R;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public abstract class BasePermissionActivity extends BaseActivity{
    /**
     * Request code used for every system prompt here; the result handler acts only on this value.
     */
    public static final int REQUEST_STARTADDCONTACTS = 0;
    public static final int REQUEST_SYNCCONTACTS = 1;


    /**
     * Permissions required to read contacts.
     */
    private static final String[] PERMISSION_STARTADDCONTACTS = {READ_CONTACTS};

    /**
     * Request code for starting app settings screen.
     */
    private static final int REQUEST_APP_SETTINGS = 999;

    /**
     * Last code passed to checkPermissons; only stored here, for subclasses to read in their
     * callbacks.
     */
    public int permissionCode = 0;


    /**
     * Shown when the system will not prompt again. Settings opens this app's details page, and
     * Cancel reports a denial; closing the dialog any other way calls neither.
     */
    protected void onNeverAskPermission() {
        new MaterialDialog.Builder(this).title("Contacts Permission") // title
                .iconRes(android.R.drawable.ic_dialog_alert)

                .content(R.string.contacts_permission_explanation_never_ask)
                .positiveText(R.string.button_settings).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                goToAppSettings();
            }
        })
                .negativeText(R.string.button_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                onPermissionDenied();
            }
        }).show();
    }
    /**
     * The order matters: an already granted permission succeeds without any dialog, and a
     * rationale is preferred over a bare request when the system suggests one.
     */
    public void checkPermissons(int code){
        permissionCode = code;
        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_STARTADDCONTACTS)) {
            onPermissionAllowed();
        }

        else if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_STARTADDCONTACTS)) {
            // Reached when the user denied before but the system can still prompt; the dialog
            // explains why before asking again.
            showRationaleForContacts(this);
        }

        // Contact permissions have not been granted yet. Request them directly.
        else {
            ActivityCompat.requestPermissions(this, PERMISSION_STARTADDCONTACTS,
                    REQUEST_STARTADDCONTACTS);
        }
    }

    /**
     * Shows rationale for reading contacts.
     */
    public static void showRationaleForContacts(final BasePermissionActivity act) {

        // Being static, this takes the activity explicitly. Proceed wraps it in a request object
        // that re-issues the system prompt, while Cancel reports a denial.
        final PermissionRequest req = new BasePermissionActivity.ResumePermissionRequest(act);
        new MaterialDialog.Builder(act).title("Read Contacts Permission") // title
                .iconRes( android.R.drawable.ic_dialog_alert)

                .content(R.string.contacts_permission_explanation)
                .positiveText(R.string.button_proceed).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                req.proceed();
            }
        })
                .negativeText(R.string.button_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                act.onPermissionDenied();
            }
        }).show();
    }

    /**
     * Should be called when the users denies the contacts
     */

    protected abstract  void onPermissionDenied();

    /**
     * Should be called after the permission has been allowed
     */
    protected abstract  void onPermissionAllowed();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i("base", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to the static handler after the framework's own processing.
        BasePermissionActivity.onRequestPermissionsResult(this,requestCode, grantResults);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    public static void onRequestPermissionsResult(BasePermissionActivity activity, int requestCode,
                                           int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STARTADDCONTACTS:
                // For apps targeting below Android M, a missing permission ends the handling here
                // with no callback at all.
                if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M &&
                        !PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTADDCONTACTS)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Permission has been granted.
                    Log.i("Result ", "Permission Allowed");
                    activity.onPermissionAllowed();
                } else {
                    Log.i("Result ", "Permission Denied");


                    // After a denial, no rationale means the user chose not to be asked again, so
                    // a new prompt would be refused silently; the user is sent toward settings
                    // instead.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity,
                            PERMISSION_STARTADDCONTACTS)) {
                        Log.i("Result ", "Permission Denied - never ask again");
                        activity.onNeverAskPermission();

                    } else {
                        Log.i("Result ", "Permission Denied - by user");
                        // Contact permissions have been denied.
                        activity.onPermissionDenied();
                    }

                }


                break;
        }
    }

    /**
     * Holds the activity weakly so the dialog's callback does not keep a destroyed activity alive;
     * proceed does nothing once it has been collected, and cancel does nothing at all.
     */
    private static final class ResumePermissionRequest implements PermissionRequest {
        private final WeakReference<BasePermissionActivity> weakTarget;

        private ResumePermissionRequest(BasePermissionActivity activity) {
            this.weakTarget = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            BasePermissionActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTADDCONTACTS, REQUEST_STARTADDCONTACTS);
            }

        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Builds a package: URI from this app's package name to open its system details page, where
     * the permission can be switched on by hand.
     */
    private void goToAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse( "package:" + this.getPackageName() ) );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        this.startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }
}
