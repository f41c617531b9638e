/*
 * Exposes one constant integer resource identifier that code refers to by the name
 * drawerLayoutStyle.
 */
package androidx.drawerlayout;

public final class R$attr {
    public static final int drawerLayoutStyle = 0x7f0401b0;
}
