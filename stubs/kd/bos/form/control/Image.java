// Stand-in for the host platform's image control: the picture URL set on it is recorded.
package kd.bos.form.control;

public class Image extends Control {
    public Image(String key) {
        super(key);
    }

    public void setUrl(String url) {
        record("url " + url);
    }
}
