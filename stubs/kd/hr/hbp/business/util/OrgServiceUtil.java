// Stand-in for the host platform's organisation service: the HR root org is the store's bos_org row without parent.
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class OrgServiceUtil {
    /** The id of the first bos_org row with no parent, 0 when the store has none. */
    public static long getHRRootOrgId() {
        for (DynamicObject org : Store.query("bos_org")) {
            if (org.getLong("parent.id") == 0L) {
                return org.getLong("id");
            }
        }
        return 0L;
    }
}
