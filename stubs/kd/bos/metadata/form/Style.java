// Stand-in for the host platform's control style in form metadata.
package kd.bos.metadata.form;

public class Style {
    private Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    @Override
    public String toString() {
        return String.valueOf(margin);
    }
}
