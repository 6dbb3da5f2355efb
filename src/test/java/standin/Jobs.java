/*
 * Helpers over Host and Store. data reads a named JSON file from the test classpath, run passes
 * that file to Host.start, and rows queries Store.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Runs a job as standin.Host does, on a data file of src/test/resources/data. */
public final class Jobs {
    private Jobs() {
    }

    public static JSONObject data(String name) throws Exception {
        // Reads the whole file as UTF-8 and parses it on every call, so a caller may edit the
        // result without affecting other tests. A missing file makes getResource return null, and
        // the call then fails with a NullPointerException.
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(Jobs.class.getResource("/data/" + name + ".json").toURI())),
                StandardCharsets.UTF_8));
    }

    public static Object run(String dataName, String mode, String className, String... rest) throws Exception {
        return Host.start(data(dataName), mode, className, rest);
    }

    public static List<DynamicObject> rows(String entity, QFilter... filters) {
        return Store.query(entity, filters);
    }
}
