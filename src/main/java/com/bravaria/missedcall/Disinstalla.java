/*
 * Opens the system's uninstall prompt for this app's own package and finishes at once, so this
 * activity never shows a screen of its own.
 */
package com.bravaria.missedcall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The uninstall entry of the main menu: asks the system to uninstall this package and closes.
 */
public class Disinstalla extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        // Finishing right after the request means that cancelling the prompt leaves the user where
        // they were, not on an empty activity.
        finish();
    }
}
