/* Stand-in for pjsua2 (org.pjsip.pjsua2, not the real native library): the SIP status codes used. */
package org.pjsip.pjsua2;

public final class pjsip_status_code {
    public static final int PJSIP_SC_OK = 200;
    public static final int PJSIP_SC_REQUEST_TIMEOUT = 408;
    public static final int PJSIP_SC_SERVICE_UNAVAILABLE = 503;
}
