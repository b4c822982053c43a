package com.bravaria.missedcall.setup;

import com.bravaria.missedcall.setup2.CallHandler;

/**
 * Static state shared by the setup pages during one wizard run. Setup.onCreate resets it at the
 * start of each run.
 */
public class SetupState {
    static String number;
    static String countryCode;
    static String displayName;
    static String prefix;
    static int wizardType;
    static boolean hasNumber;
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
    static CallHandler pendingCall;
    static long startTime;

    /**
     * number, licensed and startTime are not cleared here and carry over from earlier runs.
     */
    static void resetState() {
        wizardType = 0;
        countryCode = null;
        displayName = null;
        prefix = null;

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

        hasNumber = false;
        additional = false;
        flagged = false;

        pendingCall = null;
    }
}
