/* Stand-in for net.gotev.sipservice (not the real library): the account a SIP registration is made with. */
package net.gotev.sipservice;

public class SipAccountData {
    String host, username, password, realm, contactUriParams;
    long port = 5060;
    boolean tcpTransport;

    public SipAccountData setHost(String host) { this.host = host; return this; }
    public SipAccountData setPort(long port) { this.port = port; return this; }
    public SipAccountData setTcpTransport(boolean tcpTransport) { this.tcpTransport = tcpTransport; return this; }
    public SipAccountData setUsername(String username) { this.username = username; return this; }
    public SipAccountData setPassword(String password) { this.password = password; return this; }
    public SipAccountData setRealm(String realm) { this.realm = realm; return this; }
    public SipAccountData setContactUriParams(String params) { this.contactUriParams = params; return this; }

    /** The account id, as the library forms it. */
    public String getIdUri() { return "sip:" + username + "@" + realm; }
}
