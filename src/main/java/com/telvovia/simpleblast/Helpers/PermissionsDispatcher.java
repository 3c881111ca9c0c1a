/*
 * Requests the READ_CONTACTS permission for GroupsActivity and handles the result.
 * startAddContactsWithCheck asks the system, using request code 0, only when the permission is not
 * yet held. The activity must forward its permission result to onRequestPermissionsResult here.
 * For that code, it returns early when the target SDK is below M and the permission is still
 * missing, and otherwise checks the grant results.
 */
package com.telvovia.simpleblast.Helpers;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.telvovia.simpleblast.Activities.GroupsActivity;

import permissions.dispatcher.PermissionUtils;

final class PermissionsDispatcher {
    private static final int REQUEST_LOADCONTACTS = 0;

    private static final String[] PERMISSION_LOADCONTACTS = new String[]{"android.permission.READ_CONTACTS"};
    private PermissionsDispatcher() {
    }

    static void startAddContactsWithCheck(GroupsActivity target) {
        if (!PermissionUtils.hasSelfPermissions(target, PERMISSION_LOADCONTACTS)) {
            ActivityCompat.requestPermissions(target, PERMISSION_LOADCONTACTS, REQUEST_LOADCONTACTS);
        }
    }

    static void onRequestPermissionsResult(GroupsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOADCONTACTS:
                if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_LOADCONTACTS)) {
                    return;
                }
                PermissionUtils.verifyPermissions(grantResults);
                break;
            default:
                break;
        }
    }
}
