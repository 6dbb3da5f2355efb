// Stand-in for the host platform's base data service: the filter for base data created by the given organisations.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;
import standin.Recorder;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityId, List<Long> orgIds, boolean isRemoveDup) {
        Recorder.record("BaseData", "getBaseDataFilter " + entityId + " " + orgIds);
        return new QFilter("createorg.id", "in", orgIds);
    }
}
