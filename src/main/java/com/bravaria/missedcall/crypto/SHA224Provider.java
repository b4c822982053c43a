/*
 * Registers SHA224 under the name "SHA-224" by class name, so MessageDigest.getInstance can create
 * it through this provider.
 */
package com.bravaria.missedcall.crypto;

import java.security.Provider;

public class SHA224Provider extends Provider {
    public SHA224Provider() {
        super("SHA224prov",
                0.1,
                "SHA224prov v0.1, implementing SHA-224");
        put("MessageDigest.SHA-224",
                SHA224.class.getCanonicalName());
    }
}
