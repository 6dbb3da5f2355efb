// Stand-in for the host platform's transaction starter: required joins the open transaction, requiresNew begins its own, notSupported runs outside one.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle(true, true);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(false, true);
    }

    public static TXHandle notSupported() {
        return new TXHandle(false, false);
    }
}
