// Stand-in for the host platform's control margin in form metadata.
package kd.bos.metadata.form;

public class Margin {
    private String bottom;

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "margin-bottom:" + bottom;
    }
}
