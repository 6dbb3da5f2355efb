// Stand-in for the host platform's super-user cache: a user is a super user when its stored bos_user row has issuperuser set.
package kd.bos.permission.cache;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SuperUserCache {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.load("bos_user", userId);
        return user != null && user.getBoolean("issuperuser");
    }
}
