// Stand-in for the HR file app's object utilities: emptiness checks handed on to commons-lang3.
package kd.hr.hpfs.common.utils;

public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(obj);
    }
}
