// Stand-in for the host platform's multilingual enum text: the same text reference as the one in
// kd.bos.dataentity.resource.promptenum, under the package that enum texts import.
package kd.bos.base.utils.msg;

public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {
    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        super(description, resourceId, systemType);
    }
}
