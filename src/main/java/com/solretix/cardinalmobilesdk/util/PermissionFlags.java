/*
 * Static, so one set of flags is shared by the whole process. Every flag starts false and keeps
 * the last value written to it.
 */
package com.solretix.cardinalmobilesdk.util;

/** The permissions that PermissionChecker found granted. */
public final class PermissionFlags {
    public static boolean readPhoneState;
    public static boolean accessCoarseLocation;
    public static boolean accessFineLocation;
    public static boolean accessLocationExtraCommands;
    public static boolean readContacts;
    public static boolean getAccounts;
    public static boolean readSms;
    public static boolean readCallLog;
    public static boolean readExternalStorage;
    public static boolean bluetooth;
}
