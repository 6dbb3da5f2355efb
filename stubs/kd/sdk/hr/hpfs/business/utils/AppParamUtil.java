// Stand-in for the HR file SDK's app parameter reader: reads hpfs_appparam rows (appid, org reference,
// paramkey, paramvalue) from the store; null when none is stored. A reference value comes back as a map.
package kd.sdk.hr.hpfs.business.utils;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AppParamUtil {

    public static Object getAppParam(String appId, Long orgId, String paramKey) {
        List<DynamicObject> rows = Store.query("hpfs_appparam", new QFilter("appid", "=", appId),
                new QFilter("org", "=", orgId), new QFilter("paramkey", "=", paramKey));
        Object value = rows.isEmpty() ? null : rows.get(0).get("paramvalue");
        return value instanceof DynamicObject ? new LinkedHashMap<>(((DynamicObject) value).values()) : value;
    }
}
