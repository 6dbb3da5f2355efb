// Stand-in for the host platform's large text property.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
