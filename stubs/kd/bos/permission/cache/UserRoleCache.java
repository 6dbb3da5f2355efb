// Stand-in for the host platform's user-role cache: the users of a role, read from the store (perm_userrole rows with user and role).
package kd.bos.permission.cache;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class UserRoleCache {

    public static List<Long> getUsersByRoleId(String roleId) {
        return Store.query("perm_userrole", new QFilter("role", "=", roleId)).stream()
            .map(grant -> grant.getLong("user.id")).distinct().collect(Collectors.toList());
    }
}
