// Stand-in for the host platform's operation message: the row it concerns and its text.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private Object pkValue;
    private String message;

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
