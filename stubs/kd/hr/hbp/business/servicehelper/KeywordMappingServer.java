// Stand-in for the hrcs keyword-mapping server (IHRCSKeywordMappingService): mappings are the store's
// hrcs_keywordmapping rows (formnumber, contempid, entryentity of wordfield, entityfield, iscustomize, customizekey,
// varvalue, mulang); keyword values are read from the caller's data along each row's field path.
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.model.econtract.KeyWordMappingParam;
import standin.Store;

class KeywordMappingServer {
    private static final String MAPPING = "hrcs_keywordmapping";

    @SuppressWarnings("unchecked")
    static Object call(String method, Object[] args) {
        switch (method) {
            case "selectKeywordMappingWithCondition":
                return mapping((String) args[0], ((Number) args[1]).longValue());
            case "getKeyWordRepMapWithCust":
                return values((List<DynamicObject>) args[0], rows((DynamicObject) args[1]), (Map<String, String>) args[3]);
            case "getKeyWordReplacedMap":
                return values((List<DynamicObject>) args[0], rows((DynamicObject) args[1]), null);
            case "getRealReplacedMap":
                return values((List<DynamicObject>) args[0], (Collection<DynamicObject>) args[1], null);
            case "keyWordCheck":
                try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream((String) args[0])) {
                    return new CheckVariableResp(HRWordUtils.findKeywords(in));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            case "getKeyWordMapping": {
                long id = ((Number) args[1]).longValue();
                DynamicObject row = id != 0L ? Store.load(MAPPING, id) : mapping((String) args[0], ((Number) args[2]).longValue());
                return param(rows(row), null);
            }
            case "matchingVariable": {
                Map<String, DynamicObject> known = new HashMap<>();
                for (DynamicObject mapping : Store.query(MAPPING)) {
                    for (DynamicObject row : rows(mapping)) {
                        if (row.getString("entitynumber").isEmpty() || row.getString("entitynumber").equals(args[1])) {
                            known.putIfAbsent(row.getString("wordfield"), row);
                        }
                    }
                }
                return param(known.values(), (List<String>) args[0]);
            }
            case "saveContempMapping": {
                KeyWordMappingParam param = (KeyWordMappingParam) args[0];
                DynamicObject row = param.getMainContempId() == 0L ? null : Store.load(MAPPING, param.getMainContempId());
                if (row == null) {
                    row = Store.create(MAPPING);
                    row.set("id", param.getMainContempId());
                }
                row.set("formnumber", param.getMainEntityNumber());
                row.set("contempid", param.getContempVid());
                DynamicObjectCollection entries = row.getDynamicObjectCollection("entryentity");
                entries.clear();
                for (KeyWordMappingEntryParam entryParam : param.getEntryParam()) {
                    DynamicObject entry = entries.addNew();
                    entry.set("wordfield", entryParam.getWordField());
                    entry.set("varvalue", entryParam.getCommonVarId());
                    entry.set("mulang", entryParam.getLang());
                }
                Store.save(row);
                return null;
            }
            case "deleteContempMapping":
                Store.delete(MAPPING, new QFilter("id", "=", args[1]));
                return null;
            default:
                throw HRMServiceHelper.unsupported("IHRCSKeywordMappingService." + method);
        }
    }

    private static DynamicObject mapping(String formId, long templateId) {
        for (DynamicObject row : Store.query(MAPPING, new QFilter("formnumber", "=", formId))) {
            if (row.getLong("contempid") == templateId) {
                return row;
            }
        }
        return null;
    }

    private static Collection<DynamicObject> rows(DynamicObject mapping) {
        return mapping == null ? new DynamicObjectCollection() : mapping.getDynamicObjectCollection("entryentity");
    }

    /** The given rows, or one row per keyword with the matching row's variable when one is known. */
    private static KeyWordMappingParam param(Collection<DynamicObject> rows, List<String> keywords) {
        Map<String, DynamicObject> byWord = new HashMap<>();
        rows.forEach(row -> byWord.put(row.getString("wordfield"), row));
        KeyWordMappingParam param = new KeyWordMappingParam();
        for (String word : keywords == null ? byWord.keySet() : keywords) {
            DynamicObject row = byWord.get(word);
            KeyWordMappingEntryParam entry = new KeyWordMappingEntryParam();
            entry.setWordField(word);
            entry.setCommonVarId(row == null ? 0L : row.getLong("varvalue"));
            entry.setLang(row == null ? null : row.getString("mulang"));
            param.getEntryParam().add(entry);
        }
        return param;
    }

    /** Keyword to value: custom rows from the custom values, the others from the first data entity's field path;
     * a path with several values is named under "muchflag". */
    private static Map<String, String> values(List<DynamicObject> data, Collection<DynamicObject> rows, Map<String, String> custom) {
        Map<String, String> values = new HashMap<>();
        for (DynamicObject row : rows) {
            String word = row.getString("wordfield");
            if ("1".equals(row.getString("iscustomize"))) {
                String value = custom == null ? null : custom.get(row.getString("customizekey"));
                values.put(word, value == null ? "" : value);
                continue;
            }
            Set<String> found = new LinkedHashSet<>();
            if (!data.isEmpty() && !row.getString("entityfield").isEmpty()) {
                QFilter.resolve(data.get(0), row.getString("entityfield")).forEach(value -> found.add(text(value)));
            }
            if (found.size() > 1) {
                values.put("muchflag", word);
            }
            values.put(word, found.isEmpty() ? "" : found.iterator().next());
        }
        return values;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject reference = (DynamicObject) value;
            return reference.get("name") != null ? text(reference.get("name")) : String.valueOf(reference.getPkValue());
        }
        if (value instanceof ILocaleString) {
            String text = ((ILocaleString) value).getLocaleValue();
            return text == null ? "" : text;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? "" : value.toString();
    }
}
