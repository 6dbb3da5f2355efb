// Stand-in for the host platform's database route: every route reaches the one in-memory H2 database.
package kd.bos.db;

public class DBRoute {
    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
