// Stand-in for the host platform's operation log entry with an operation key and a multilingual description filled with its arguments.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {

    public void setOpName(String opKey, String opName) {
        setOpName(opKey + " " + opName);
    }

    public void setOpDesc(MultiLangEnumBridge description, String... args) {
        setOpDescription(String.format(description.loadKDString(), (Object[]) args));
    }
}
