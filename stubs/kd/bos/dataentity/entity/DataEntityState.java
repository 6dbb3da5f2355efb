// Stand-in for the host platform's data entity state: only whether a field was changed since load.
package kd.bos.dataentity.entity;

public class DataEntityState {
    boolean dirty;

    public boolean getDataEntityDirty() {
        return dirty;
    }
}
