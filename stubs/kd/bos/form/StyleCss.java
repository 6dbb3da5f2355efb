// Stand-in for the host platform's inline style of an opened form.
package kd.bos.form;

public class StyleCss {
    private String height;

    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "height:" + height;
    }
}
