// Stand-in for the host platform's default-value expression of a field.
package kd.bos.entity.property;

public class FieldDefValue {
}
