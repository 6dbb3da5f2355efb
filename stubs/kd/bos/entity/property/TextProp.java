// Stand-in for the host platform's text property; the platform's default length of 255.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    public int getMaxLenth() {
        return 255;
    }
}
