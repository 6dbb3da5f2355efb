// Stand-in for the host platform's database access: runs the SQL as written on one in-memory H2 database per JVM, made from schema.sql on the classpath.
package kd.bos.db;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

import kd.bos.algo.DataSet;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
    private static Connection connection;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:hr;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
            RunScript.execute(connection, new InputStreamReader(
                    DB.class.getClassLoader().getResourceAsStream("schema.sql"), StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * This stub ignores the route, unlike the platform, which runs the statement on the database
     * that the route names.
     */
    public static void execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = prepare(sql, null)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    /** Stand-in support: empties the database; the schema is loaded again on next use. */
    public static synchronized void reset() {
        if (connection != null) {
            execute(DBRoute.of("hr"), "DROP ALL OBJECTS", null);
            connection = null;
        }
    }

    /** Stand-in support: every table's rows, for the Host to print. */
    public static Map<String, List<Map<String, Object>>> tables() {
        Map<String, List<Map<String, Object>>> tables = new java.util.TreeMap<>();
        for (kd.bos.algo.Row table : queryDataSet("tables", DBRoute.of("hr"),
                "select table_name from information_schema.tables where table_schema = 'public'")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            String name = table.getString("table_name");
            queryDataSet("rows", DBRoute.of("hr"), "select * from " + name).forEach(row -> rows.add(row.toMap()));
            tables.put(name, rows);
        }
        return tables;
    }
}
