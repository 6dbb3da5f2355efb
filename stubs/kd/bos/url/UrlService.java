// Stand-in for the host platform's URL service: the address the app is served under (here a local one; file URLs are resolved by their path).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return "http://localhost/hr";
    }
}
