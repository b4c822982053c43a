/*
 * Holds the wizard's state in static fields read and written by Setup and its pages, so it lasts
 * as long as the process rather than any one activity. resetState clears most of it at the start
 * of each wizard run in Setup.onCreate.
 */
package com.bravaria.missedcall.setup;

import com.bravaria.missedcall.setup2.CallHandler;

public class SetupState {
    /**
     * Set from the "number" extra in Setup.onCreate, together with existingNumber.
     */
    static String numberHash;
    static String countryCode;
    static String displayName;
    static String prefix;
    static String phone;
    static String user;
    /**
     * Selects the page list in SetupPagerAdapter and must be 1, 2 or 3; any other value makes the
     * adapter throw.
     */
    static int wizardType;
    static boolean existingNumber;
    static boolean consentGiven;
    static boolean additional;
    static boolean autostartDone;
    static boolean shown;
    static boolean notified;
    static boolean reset;
    static boolean skipStep;
    static boolean finished;
    static boolean started;
    static boolean waiting;
    static boolean licensed;
    static boolean licenseExpired;
    static boolean flagged;
    static boolean permissionsGranted;
    static boolean registered;
    static boolean verified;
    static boolean offlineActive;
    static boolean busyActive;
    static boolean otherSim;
    static boolean reactivationDone;
    static boolean setupComplete;
    static boolean summaryVisited;
    static CallHandler provider;
    static long startTime;
    static long licensedUntil;

    /**
     * numberHash, licensed, licensedUntil and startTime are not cleared here and carry over from
     * earlier runs.
     */
    static void resetState() {
        // Zero is not a valid wizard type, so Setup.onCreate must assign wizardType from the
        // intent after this call.
        wizardType = 0;
        countryCode = null;
        displayName = null;
        prefix = null;
        phone = null;
        user = null;

        consentGiven = false;
        shown = false;
        notified = false;
        reset = false;
        autostartDone = false;
        waiting = false;
        finished = false;
        started = false;
        skipStep = false;
        licenseExpired = false;

        existingNumber = false;
        additional = false;
        flagged = false;
        permissionsGranted = false;
        registered = false;
        verified = false;
        offlineActive = false;
        busyActive = false;
        otherSim = false;
        reactivationDone = false;
        setupComplete = false;
        summaryVisited = false;

        provider = null;
    }
}
