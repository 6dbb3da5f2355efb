// Stand-in for the host platform's bill list control: its column settings, one per listed field.
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class BillList extends Control {
    private List<Map<String, Object>> columns;

    public BillList(String key, List<Map<String, Object>> columns) {
        super(key);
        this.columns = columns;
    }

    public List<Map<String, Object>> getListFieldsControlColumns() {
        return columns;
    }

    public void setListFieldsControlColumns(List<Map<String, Object>> columns) {
        this.columns = columns;
        record("columns " + columns);
    }
}
