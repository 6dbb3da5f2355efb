// Stand-in for the host platform's client proxy: actions queued for the browser.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String name, Object param);
}
