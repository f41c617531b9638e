/*
 * Holds one static int resource identifier, ic_launcher, for this package.
 */
package ru.dordedor.domofon.prodomofon.ble.core;

public final class R$mipmap {
        public static final int ic_launcher = 2131755009;
    }
