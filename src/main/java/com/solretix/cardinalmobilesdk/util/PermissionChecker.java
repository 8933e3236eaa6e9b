/*
 * Checks a fixed set of Android permissions for the given context and records each granted one in
 * static fields of PermissionFlags. All the work happens in the constructor. Because the flags are
 * static, the results are shared by every reader of PermissionFlags rather than held by this
 * instance.
 */
package com.solretix.cardinalmobilesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionChecker {

    /**
     * Context that every permission check runs against; it must be non-null.
     */
    Context context;
    private PermissionFlags permissionFlags;


    /**
     * Each check uses ContextCompat.checkSelfPermission, which returns PERMISSION_GRANTED or
     * PERMISSION_DENIED for this app; a denied permission leaves its flag as it was.
     */
    public PermissionChecker(Context context) {
        permissionFlags = new PermissionFlags();
        this.context = context;

        // This constructor only ever sets flags to true and never clears one.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.readPhoneState = true;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.accessCoarseLocation = true;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.accessFineLocation = true;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.accessLocationExtraCommands = true;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.readContacts = true;
        }
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.getAccounts = true;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.readSms = true;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.readCallLog = true;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.readExternalStorage = true;
        }
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            PermissionFlags.bluetooth = true;
        }

    }
}
