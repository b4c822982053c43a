/*
 * Stand-in for the preferences library's store types (not served here): holds the enum that
 * tells which kind of store a module is.
 */
package g.a.a.d;

public class i {

    // kind of store: APP for the app's own module, DEVICE for keys bound to this device
    public enum a_2 {
        APP,
        DEVICE
    }
}
