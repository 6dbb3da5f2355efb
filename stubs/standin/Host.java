// Stand-in for the host platform's job runner: fills the store from a data file, starts one task, event, MQ message, rule validation or service call, then prints what the stand-ins recorded and the store.
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.mq.MessageAcker;

public final class Host {
    private static JSONObject data;
    private static StandInView view;

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        boolean failed = false;
        try {
            Object result = start(data, args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
            if ("call".equals(args[1])) {
                System.out.println(Store.toJson(result));
            }
        } catch (Throwable t) {
            failed = true;
            (t instanceof InvocationTargetException ? t.getCause() : t).printStackTrace();
        }
        Recorder.lines().forEach(System.out::println);
        System.out.println(Store.dump());
        System.out.println(Store.toJson(DB.tables()));
        System.exit(failed ? 1 : 0);
    }

    /** Fills the store from the data, runs one job and gives back what a call returned. */
    public static Object start(JSONObject data, String mode, String className, String... rest) throws Exception {
        Store.load(data);
        Host.data = data;
        view = null;
        Recorder.clear();
        DB.reset();
        // $context keys are RequestContext fields: userId, orgId, lang, accountId, tenantId ...
        RequestContext.get().reset();
        JSONObject context = data.getJSONObject("$context");
        if (context != null) {
            context.forEach(RequestContext.get()::put);
        }
        JSONObject tables = data.getJSONObject("$tables");
        if (tables != null) {
            tables.forEach((table, rows) -> insert(table, (JSONArray) rows));
        }
        return run(mode, Class.forName(className), rest);
    }

    private static void insert(String table, JSONArray rows) {
        for (Object item : rows) {
            JSONObject row = (JSONObject) item;
            String sql = "insert into " + table + " (" + String.join(",", row.keySet()) + ") values ("
                    + String.join(",", Collections.nCopies(row.size(), "?")) + ")";
            DB.execute(DBRoute.of("hr"), sql, row.values().toArray());
        }
    }

    private static Object run(String mode, Class<?> type, String[] rest) throws Exception {
        switch (mode) {
            case "task":
                Map<String, Object> params = new HashMap<>();
                for (String pair : rest) {
                    int eq = pair.indexOf('=');
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                type.getMethod("execute", RequestContext.class, Map.class).invoke(instance(type), RequestContext.get(), params);
                break;
            case "event":
                EntityEvent event = new EntityEvent();
                event.setBusinesskeys(Arrays.asList(rest[0].split(",")));
                if (rest.length > 1) {
                    event.setSource(rest[1]);
                }
                type.getMethod("handleEvent", KDBizEvent.class).invoke(instance(type), event);
                break;
            case "mq":
                Object message;
                try {
                    message = JSON.parse(rest[0]);
                } catch (RuntimeException e) {
                    message = rest[0];
                }
                MessageAcker acker = new MessageAcker() {
                    public void ack(String messageId) {
                        Recorder.record("acker", "ack " + messageId);
                    }

                    public void deny(String messageId) {
                        Recorder.record("acker", "deny " + messageId);
                    }

                    public void discard(String messageId) {
                        Recorder.record("acker", "discard " + messageId);
                    }
                };
                type.getMethod("consumeMessage", Object.class, String.class, boolean.class, MessageAcker.class)
                        .invoke(instance(type), message, "1", false, acker);
                break;
            case "validate":
                String[] ids = rest[1].split(",");
                ExtendedDataEntity[] entities = new ExtendedDataEntity[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    entities[i] = new ExtendedDataEntity(Store.load(rest[0], Long.valueOf(ids[i])), i, i);
                }
                OperateOption option = OperateOption.create();
                if (rest.length > 2) {
                    JSON.parseObject(rest[2]).forEach((key, value) ->
                            option.setVariableValue(key, value instanceof String ? (String) value : JSON.toJSONString(value)));
                }
                AbstractValidator validator = (AbstractValidator) instance(type);
                validator.setDataEntities(entities);
                validator.setOption(option);
                validator.validate();
                for (OperateErrorInfo error : validator.getValidateResult().getAllErrorInfo()) {
                    Recorder.record("error", error.getPkValue() + " " + error.getLevel() + " " + error.getMessage());
                }
                break;
            case "call":
                return call(type, rest);
            default:
                throw new IllegalArgumentException("unknown mode " + mode);
        }
        return null;
    }

    /**
     * METHOD may go on with ".name" parts: each calls that no-argument method on what the part before returned. Of the
     * methods with that name and argument count, the one whose parameter types the arguments fit is taken, the one
     * with fewer text parameters when several fit.
     */
    private static Object call(Class<?> type, String[] rest) throws Exception {
        String[] chain = rest[0].split("\\.");
        Object[] given = new Object[rest.length - 1];
        for (int i = 0; i < given.length; i++) {
            Object value;
            try {
                value = rest[i + 1].startsWith("@") ? rest[i + 1] : JSON.parse(rest[i + 1]);
            } catch (RuntimeException e) {
                value = rest[i + 1];
            }
            given[i] = resolve(value);
        }
        Method method = null;
        Object[] values = null;
        long fewestTexts = Long.MAX_VALUE;
        for (Method candidate : type.getMethods()) {
            Object[] cast = candidate.getName().equals(chain[0]) && candidate.getParameterCount() == given.length ? fit(candidate, given) : null;
            long texts = Arrays.stream(candidate.getParameterTypes()).filter(String.class::equals).count();
            if (cast != null && texts < fewestTexts) {
                method = candidate;
                values = cast;
                fewestTexts = texts;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(type.getName() + "." + rest[0] + " with " + given.length + " arguments that fit");
        }
        Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
        Object result = method.invoke(target, values);
        for (int i = 1; i < chain.length; i++) {
            result = result.getClass().getMethod(chain[i]).invoke(result);
        }
        return result;
    }

    /** The arguments converted to the method's parameter types, or null when one does not fit (fails or is lost). */
    private static Object[] fit(Method method, Object[] given) {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            try {
                values[i] = TypeUtils.cast(given[i], types[i], ParserConfig.getGlobalInstance());
            } catch (RuntimeException e) {
                return null;
            }
            if (values[i] == null && given[i] != null && !"".equals(given[i])) {
                return null;
            }
        }
        return values;
    }

    /**
     * Puts the stored row for "@entity:id" (its entry rows for "@entity:id:entry", one of them for
     * "@entity:id:entry:index"), the call's view for "@view" and its data model for "@model", also inside arrays and objects;
     * whole numbers become Long, as the platform's keys are.
     */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value) throws Exception {
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolve(list.get(i)));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                entry.setValue(resolve(entry.getValue()));
            }
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else if ("@view".equals(value)) {
            return view();
        } else if ("@model".equals(value)) {
            return view().getModel();
        } else if (value instanceof String && ((String) value).startsWith("@")) {
            String[] parts = ((String) value).substring(1).split(":");
            DynamicObject row = Store.load(parts[0], Long.valueOf(parts[1]));
            if (parts.length > 2) {
                DynamicObjectCollection rows = row.getDynamicObjectCollection(parts[2]);
                return parts.length > 3 ? rows.get(Integer.parseInt(parts[3])) : rows;
            }
            return row;
        }
        return value;
    }

    /** The one view of a call: over the stored row and with the custom parameters that the data's "$view" names. */
    private static StandInView view() {
        JSONObject spec = data.getJSONObject("$view");
        if (view == null) {
            view = spec == null ? new StandInView() : new StandInView(Store.load(spec.getString("entity"), spec.getLong("id")));
            JSONObject params = spec == null ? null : spec.getJSONObject("params");
            if (params != null) {
                params.forEach(view.getFormShowParameter()::setCustomParam);
            }
        }
        return view;
    }

    /**
     * The object a job runs on: a static getInstance() gives it, else the no-argument constructor, else a static
     * create(OperateOption) with a new option, else a constructor on the data model of the call's view.
     */
    private static Object instance(Class<?> type) throws Exception {
        try {
            Method getInstance = type.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no getInstance: the constructor below
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // no such constructor: the factory method or the data-model constructor below
        }
        try {
            return type.getMethod("create", OperateOption.class).invoke(null, OperateOption.create());
        } catch (NoSuchMethodException e) {
            return type.getConstructor(IDataModel.class).newInstance(view().getModel());
        }
    }
}
