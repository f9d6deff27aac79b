/*
 * Lists the two server targets, each paired with the host that getHost returns.
 */
package jp.elvevio.cradle.conf;

public enum Server {
    DEV("dev.server.example"),
    PRODUCTION("server.example");

    private final String host;

    Server(String host) {
        this.host = host;
    }

    public String getHost(){
        return host;
    }

}
