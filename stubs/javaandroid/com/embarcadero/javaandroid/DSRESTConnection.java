package com.embarcadero.javaandroid;

/**
 * Stands in for the DataSnap Java client library's DSRESTConnection: where the server is (host,
 * port), how long a call may take, and who calls (userName/password, sent as HTTP Basic auth).
 * Each call of DSProxy.TServerMethods1 is one plain HTTP request, so there is no session to close.
 */
public class DSRESTConnection {

    private String host = "";
    private int port = 8080;
    private int connectionTimeout;
    private String userName = "";
    private String password = "";

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    public int getConnectionTimeout() { return connectionTimeout; }

    /** Milliseconds; 0 waits without limit. */
    public void setConnectionTimeout(int connectionTimeout) { this.connectionTimeout = connectionTimeout; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    /** Nothing to release: every call is its own request. */
    public void CloseSession() {
    }
}
