// Stand-in for the host platform's reference (base data) property.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
}
