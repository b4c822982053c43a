/*
 * Stand-in for the preferences library's app store (not served here): the app's own module,
 * kept in its SharedPreferences file "app", apart from the device module.
 */
package g.a.a;

import android.content.Context;

import g.a.a.d.i;

public class a_2 extends c_2 {

    public a_2(Context context) {
        super(context, "app", 1, i.a_2.APP);
    }
}
