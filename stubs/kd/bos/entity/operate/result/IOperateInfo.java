// Stand-in for the host platform's operation message: the row it concerns and its text.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
