// Stand-in for the HR file app's developer parameter service: reads hpfs_devconfig rows
// (businesskey, businessvalue) from the store; null when the key is not stored. Each call is recorded.
package kd.sdk.hr.hpfs.business.config.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Recorder;
import standin.Store;

public interface IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return key -> {
            Recorder.record("hpfs", "IDevParamConfigService.queryBusinessValueByBusinessKey[" + key + "]");
            List<DynamicObject> rows = Store.query("hpfs_devconfig", new QFilter("businesskey", "=", key));
            return rows.isEmpty() ? null : rows.get(0).getString("businessvalue");
        };
    }

    String queryBusinessValueByBusinessKey(String businessKey);
}
