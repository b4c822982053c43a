/*
 * Stand-in for the preferences library's module store (not served here): one Android
 * SharedPreferences file per module, so the keys of two modules never meet. a(key, value) stores
 * a String (null removes the key), int, long or boolean; b(key, default) reads one back, giving
 * the default when the key is absent. The version and kind are accepted as the callers give
 * them; the file is named after the module alone.
 */
package g.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import g.a.a.d.i;

public class c_2 {

    // the module's own file
    private final SharedPreferences store;

    public c_2(Context context, String module, int version, i.a_2 type) {
        this.store = context.getApplicationContext().getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    public void a(String key, String value) {
        this.store.edit().putString(key, value).apply();
    }

    public void a(String key, int value) {
        this.store.edit().putInt(key, value).apply();
    }

    public void a(String key, long value) {
        this.store.edit().putLong(key, value).apply();
    }

    public void a(String key, boolean value) {
        this.store.edit().putBoolean(key, value).apply();
    }

    public String b(String key, String defaultValue) {
        return this.store.getString(key, defaultValue);
    }

    public int b(String key, int defaultValue) {
        return this.store.getInt(key, defaultValue);
    }

    public long b(String key, long defaultValue) {
        return this.store.getLong(key, defaultValue);
    }

    public boolean b(String key, boolean defaultValue) {
        return this.store.getBoolean(key, defaultValue);
    }
}
