// Stand-in for the host platform's one-off attachment URL request: the file path, and the form, record and permission item it is shown for.
package kd.bos.attachment;

public class DisposableUrlParam {
    private final String url;
    private final String entityNum;
    private final Object pkId;
    private final String permItemId;

    public DisposableUrlParam(String url, String entityNum, Object pkId, String permItemId) {
        this.url = url;
        this.entityNum = entityNum;
        this.pkId = pkId;
        this.permItemId = permItemId;
    }

    public String getUrl() {
        return url;
    }

    public String toString() {
        return url + " for " + entityNum + " " + pkId + " item " + permItemId;
    }
}
