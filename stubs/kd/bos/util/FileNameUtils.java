// Stand-in for the host platform's file name helpers: the path an attachment file is kept under.
package kd.bos.util;

public class FileNameUtils {

    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String entityNum, String pkId, String fileName) {
        return String.join("/", "", tenantId, accountId, appId, entityNum, pkId, fileName);
    }
}
