// Stand-in for the host platform's field handle: the static and the expression default.
package kd.bos.entity.property;

public interface IFieldHandle {
    Object getDefValue();

    FieldDefValue getDefValue2();
}
