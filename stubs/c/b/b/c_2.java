/*
 * Stand-in for Firebase's app start (not served here): a(context) starts the app. The other
 * Firebase stand-ins keep their state in the SharedPreferences file "firebase" of the running
 * application, which b() gives: the process's current application, as the real library finds it
 * at start without being asked, else the one given to a(context).
 */
package c.b.b;

import android.content.Context;

public class c_2 {

    // the application given at start
    private static Context context;

    /**
     * Only the context is kept: unlike Firebase's initializeApp, no options are read from
     * resources and no app object is returned.
     */
    public static void a(Context context) {
        c_2.context = context.getApplicationContext();
    }

    public static Context b() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (Exception e) {
            // not inside an Android process: fall back to the application given at start
        }
        return context;
    }
}
