/*
 * Two list helpers: one runs a consumer over fixed-size batches of a list, and one pins chosen
 * columns of the billlistap list control.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.form.IFormView;
import kd.bos.list.BillList;

public class ListUtils {
    /**
     * Hands the consumer consecutive subList views of at most limit items. For example, 5 items
     * with a limit of 2 give [0,2), [2,4) and [4,5). The views are backed by the list, so the
     * consumer must not change the list's size.
     */
    public static <T> void excute(List<T> list, int limit, Consumer<List<T>> consumer) {
        int begin = 0;
        int end;
        while (begin < list.size()) {
            if (limit > list.size()) {
                end = list.size();
            }else if(begin + limit > list.size()){
                end = list.size();
            }else {
                end = begin + limit;
            }
            consumer.accept(list.subList(begin,end));
            begin=end;
        }
    }

    /**
     * Columns whose listFieldKey is in the given list have fixed set to TRUE. Map.replace only
     * acts when the column map already has a fixed entry.
     */
    public static void fixField(List<String> fixedColumnList, IFormView view) {
        BillList billList = (BillList) view.getControl("billlistap");
        List<Map<String, Object>> listColumn = billList.getListFieldsControlColumns();
        List<Map<String, Object>> listFixedColumn = new ArrayList<>(10);
        for (Map<String, Object> map : listColumn) {
            String fieldKey = (String) map.get("listFieldKey");
            if (fixedColumnList.contains(fieldKey)) {
                map.replace("fixed", Boolean.TRUE);
            }
            listFixedColumn.add(map);
        }
        billList.setListFieldsControlColumns(listFixedColumn);
    }
}
