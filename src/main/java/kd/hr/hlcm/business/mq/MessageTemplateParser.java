/*
 * Builds a message title and body from a msg_template record and a business record. The template's
 * Chinese JSON text holds the title and content. parseMsgTemplate swaps each {field.path}
 * placeholder for a numbered {n} and collects the paths. Each path is then resolved against the
 * business record, which is loaded by id from the template's message entity, and MessageFormat
 * fills the numbered slots in order. The three-argument overload also fills title placeholders and
 * falls back to a caller map for keys the record lacks.
 */
package kd.hr.hlcm.business.mq;

import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * @Description 消息模板解析器
 */
public class MessageTemplateParser {

    private static final Log LOG = LogFactory.getLog(MessageTemplateParser.class);
    private static final String FMT_DATE = "yyyy-MM-dd";
    private static final String CONTENT = "content";
    private static final String TITLE = "title";

    /**
     * Treats absenum(...) placeholders as enum fields shown by option name and formats Timestamp
     * values as yyyy-MM-dd; the title is returned as stored, without placeholder filling.
     */
    public static Tuple<String, String> getMessageContext(String templateNumber, Long businessId) {
        DynamicObject dynamicObject = CommonRepository.queryDynamicObjectByNumber("msg_template", "", templateNumber);
        if (Objects.isNull(dynamicObject) || HRStringUtils.isEmpty(templateNumber)) {
            return Tuple.create("", "");
        }
        // Only the zh_CN value of the template is read, whatever the user's language.
        String msgTemplate = dynamicObject.getLocaleString("msgtemplate").getLocaleValue_zh_CN();
        LOG.info(MessageFormat.format("msgTemplate is: {0},templateNumber is {1},applybill is {2}", msgTemplate, templateNumber, businessId));

        DynamicObject msgEntity = dynamicObject.getDynamicObject("msgentity");
        String dentityid = msgEntity.getString("id");
        DynamicObject businessDynamicObject = CommonRepository.queryDynamicObjectByPk(dentityid, "", businessId);

        List<String> params = new ArrayList<>();
        JSONObject templateObject = JSONObject.parseObject(msgTemplate);
        String str = parseMsgTemplate(templateObject.getString(CONTENT), params);
        List<String> result = new ArrayList<>();

        for (String param : params) {
            boolean isEnumParams = param.startsWith("absenum");
            if (isEnumParams) {
                // indexOf(40) and indexOf(41) find '(' and ')', so absenum(bill.status) becomes
                // bill.status before the path is split.
                param = param.substring(param.indexOf(40) + 1, param.indexOf(41));
            }
            String[] split = param.split("\\.");
            DynamicObject object = getDynamicObject(split, businessDynamicObject, 1);

            // The last segment is the field to read; when the object reached by the path is null,
            // the bare field key itself is put into the message.
            String strId = split[split.length - 1];
            if (Objects.isNull(object)) {
                result.add(strId);
                continue;
            }

            // 如果是日期类的转成格式化的日期
            String string;
            // The class is checked on the raw value, so only Timestamp values get date formatting;
            // a null value goes to getString.
            if (object.get(strId) != null && Timestamp.class.equals(object.get(strId).getClass())) {
                string = HRDateTimeUtils.format(object.getDate(strId), FMT_DATE);
            } else {
                string = object.getString(strId);
            }
            // 如果是枚举下拉类型，取枚举的名称
            if (isEnumParams) {
                // For enum placeholders this overwrites the text or date just computed with the
                // option's display name.
                string = ComboUtils.getComboOptionLocaleName(object, strId);
            }
            result.add(string);
        }

        return Tuple.create(templateObject.getString(TITLE), MessageFormat.format(str, result.toArray()));
    }

    public static Tuple<String, String> getMessageContext(String templateNumber, Long businessId, Map<String, String> paramMap) {
        DynamicObject dynamicObject = CommonRepository.queryDynamicObjectByNumber("msg_template", "", templateNumber);
        if (Objects.isNull(dynamicObject) || HRStringUtils.isEmpty(templateNumber)) {
            return Tuple.create("", "");
        }
        String msgTemplate = dynamicObject.getLocaleString("msgtemplate").getLocaleValue_zh_CN();
        LOG.info(MessageFormat.format("msgTemplate is: {0},templateNumber is {1},applybill is {2}", msgTemplate, templateNumber, businessId));

        DynamicObject msgEntity = dynamicObject.getDynamicObject("msgentity");
        String dentityid = msgEntity.getString("id");
        DynamicObject businessDynamicObject = CommonRepository.queryDynamicObjectByPk(dentityid, "", businessId);

        List<String> params = new ArrayList<>();
        JSONObject templateObject = JSONObject.parseObject(msgTemplate);
        String str = parseMsgTemplate(templateObject.getString(CONTENT), params);
        // Unlike the overload above, absenum placeholders get no special handling here, so a path
        // like absenum(x.y) is split as is.
        List<String> result = changeParams(paramMap, businessDynamicObject, params);
        // 标题的占位符从0开始编号，需单独收集参数
        List<String> titleParams = new ArrayList<>();
        String title = parseMsgTemplate(templateObject.getString(TITLE), titleParams);
        List<String> titleRes = changeParams(paramMap, businessDynamicObject, titleParams);
        return Tuple.create(MessageFormat.format(title, titleRes.toArray()), MessageFormat.format(str, result.toArray()));
    }

    private static List<String> changeParams(Map<String, String> paramMap, DynamicObject businessDynamicObject, List<String> params) {
        List<String> result = new ArrayList<>();
        for (String param : params) {
            String[] split = param.split("\\.");
            DynamicObject object = getDynamicObject(split, businessDynamicObject, 1);

            String strId = split[split.length - 1];
            if (Objects.isNull(object)) {
                result.add(strId);
                continue;
            }
            String string;
            // Keys that are not properties of the resolved object are taken from paramMap, or
            // become an empty string when the map has no entry; e.g. a {bill.link} placeholder
            // with paramMap {link=x} yields x.
            if (object.getDataEntityType().getProperties().containsKey(strId)) {
                if (object.get(strId) != null && Timestamp.class.equals(object.get(strId).getClass())) {
                    string = HRDateTimeUtils.format(object.getDate(strId), FMT_DATE);
                } else {
                    string = object.getString(strId);
                }
            } else {
                string = HRStringUtils.cnulls(paramMap.get(strId), "");
            }
            result.add(string);
        }
        return result;
    }

    /**
     * Walks reference fields from index 1, skipping the first segment as the root, and stops
     * before the last segment. For bill.person.name it follows person and returns that object, so
     * the caller reads name. For a one- or two-segment path it returns the root unchanged, and it
     * returns null once a reference on the way is empty.
     */
    private static DynamicObject getDynamicObject(String[] split, DynamicObject dynamicObject, int index) {
        if (index < split.length - 1 && dynamicObject != null) {
            return getDynamicObject(split, dynamicObject.getDynamicObject(split[index]), index + 1);
        }

        return dynamicObject;
    }

    /**
     * 解析消息模板 \\{(.*?)\\}
     *
     * @param msgTemplate msgTemplate
     * @param params      params
     */
    private static String parseMsgTemplate(String msgTemplate, List<String> params) {
        if (HRStringUtils.isEmpty(msgTemplate)) {
            return "";
        }
        String result = msgTemplate.replace("'", "''");
        // Splitting on '{' leaves each placeholder at the start of a piece. "Hi {a.name} on
        // {a.date}" gives pieces whose text before '}' is a.name and a.date, and the template
        // becomes "Hi {0} on {1}".
        String[] split = msgTemplate.split("\\{");
        if (split.length <= 1) {
            return result;
        }

        for (int i = 1; i < split.length; i++) {
            String s = split[i];
            params.add(s.substring(0, s.indexOf('}')));
            // replace swaps every occurrence, so a placeholder repeated later has already become
            // {n} and all its uses share the first index; the extra param entries then fill
            // indexes the text no longer references.
            result = result.replace('{' + s.substring(0, s.indexOf('}')) + '}', '{' + String.valueOf(i - 1) + '}');
        }
        return result;
    }
}
