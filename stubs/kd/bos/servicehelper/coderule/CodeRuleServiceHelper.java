// Stand-in for the host platform's code rule service: an entity's rule is its stored bos_coderule row
// (bizobject, prefix, serial, modifiable); a number is the prefix and the next serial, which is saved back.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Recorder;
import standin.Store;

public class CodeRuleServiceHelper {
    private static final String CODE_RULE = "bos_coderule";

    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entity);
        String number = null;
        if (rule != null) {
            int serial = rule.getInt("serial") + 1;
            rule.set("serial", serial);
            Store.delete(CODE_RULE, new QFilter("bizobject", "=", entity));
            Store.save(rule);
            number = rule.getString("prefix") + String.format("%05d", serial);
        }
        Recorder.record("CodeRule", "getNumber " + entity + " org " + orgId + ": " + number);
        return number;
    }

    public static boolean isExist(String entity, DynamicObject data, String orgId) {
        boolean exists = rule(entity) != null;
        Recorder.record("CodeRule", "isExist " + entity + ": " + exists);
        return exists;
    }

    /** Whether a user may edit the number: so when the rule says so, or when there is no rule. */
    public static boolean isModifiable(String entity, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entity);
        boolean modifiable = rule == null || rule.getBoolean("modifiable");
        Recorder.record("CodeRule", "isModifiable " + entity + " org " + orgId + ": " + modifiable);
        return modifiable;
    }

    private static DynamicObject rule(String entity) {
        List<DynamicObject> rules = Store.query(CODE_RULE, new QFilter("bizobject", "=", entity));
        return rules.isEmpty() ? null : rules.get(0);
    }
}
