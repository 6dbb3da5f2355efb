/*
 * Seeds one preset contract template, its sample document attachment and its keyword mapping, then
 * turns its own schedule off. execute looks the template up both by a fixed primary key and by its
 * number. When neither exists, it creates the template and its use-org row in one transaction.
 * Unless it returned early, it then uploads the sample file if no matching attachment is found and
 * rebuilds the keyword mapping from scratch. The fixed template id ties the three steps together
 * as the attachment's bill id, the mapping's contempid and the use-range row's data id. Any
 * exception propagates before the final disable, so a failed run leaves the job scheduled to try
 * again.
 */
package kd.hr.hlcm.business.application.task;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.application.task.service.TaskService;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 预置模板数据，系统只预制一份合同模板，模板代码为：EG21991231_S
 * */
public class ContractTplPreDataTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(ContractTplPreDataTask.class);
    /**
     * Key of the template form's attachment panel; it is used both as the fattachmentpanel value
     * of the attachment and as the key of the map passed to saveTempAttachments.
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    /**
     * Target field names of a mapping row, in the order createEntityRow reads its string array:
     * index 0 goes to entityfield, 1 to entityfieldname, 2 to wordfield. Reordering these entries
     * would put values into the wrong fields.
     */
    private static final List<String> entities = new ArrayList<>(4);
    private static final String HRCS_KEYWORDMAPPING = "hrcs_keywordmapping";  // 关键字映射表

    static {
        entities.add("entityfield");
        entities.add("entityfieldname");
        entities.add("wordfield");
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("hlcm_contracttemplate");
        // dy is looked up by the fixed id the preset template is created with, so it tells whether
        // the preset record itself exists; numDy below tells whether any template already uses the
        // preset number.
        DynamicObject dy = CommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", "id", 1555680070209637376L);

        // 判断code为EG21991231_S的标准合同模板的数据是否存在已经存在
        DynamicObject numDy = CommonRepository.queryDynamicObjectByNumber("hlcm_contracttemplate", "number", "EG21991231_S");

        // 已存在并id为1555680070209637376L的数据已不存在，则禁用调度任务
        if (numDy != null && dy == null){
            // The number is held by a record other than the preset id, so creating the preset
            // would clash; the task disables itself and returns without touching the attachment or
            // the keyword mapping.
            TaskService.disableTask("sch_schedule", "2W35PMN0+B1S");
            return;
        }

        boolean isException = false;
        // The template is created only when neither lookup found a record; if the preset id
        // already exists, creation is skipped and the run still goes on to the attachment and
        // mapping steps.
        if (numDy == null && dy == null) {
            // The template save and the use-range insert share this transaction, so a failure in
            // either leaves no half-created template; markRollback in the catch and close in
            // finally end it on every path.
            TXHandle txHandle = TX.required();
            try{
                DynamicObject template = hisServiceHelper.generateEmptyDynamicObject();
                // id and vid both take the preset id, which the attachment query, the use-range
                // row and the keyword mapping all refer to.
                template.set("id", 1555680070209637376L);
                template.set("masterid", 1556635494702448640L);
                template.set("vid", 1555680070209637376L);
                template.set("issyspreset", "1");
                // The HR root org is used as the creating, using and owning org, and again as the
                // single use-range row inserted below.
                long hrRootOrgId = OrgServiceUtil.getHRRootOrgId();
                template.set("createorg", hrRootOrgId);
                template.set("useorg", hrRootOrgId);
                template.set("org", hrRootOrgId);
                template.set("number", "EG21991231_S");
                Map<String, String> nameMap = new HashMap<>(2);
                // Name and description are stored as maps from locale code to text, with one entry
                // each for zh_CN and zh_TW.
                nameMap.put("zh_CN", ResManager.loadKDString("电子劳动合同模板示例", "ContractTplPreDataTask_0", "hr-hlcm-business", new Object[0]));
                nameMap.put("zh_TW", ResManager.loadKDString("電子勞動合同模板示例", "ContractTplPreDataTask_1", "hr-hlcm-business", new Object[0]));
                template.set("name", nameMap);
                template.set("contracttype", 1406559486235128832L);
                template.set("region", 1000001L);
                template.set("signway", ",2,1,");
                template.set("enable", "1");
                template.set("status", "A");
                template.set("ctrlstrategy", "5");
                Map<String, String> descMap = new HashMap<>(2);
                descMap.put("zh_CN", ResManager.loadKDString("电子合同模板示例", "ContractTplPreDataTask_3", "hr-hlcm-business", new Object[0]));
                descMap.put("zh_TW", ResManager.loadKDString("電子合同模板示例", "ContractTplPreDataTask_4", "hr-hlcm-business", new Object[0]));
                template.set("description", descMap);
                hisServiceHelper.saveOne(template);

                // 写入模板的使用组织范围
                String insertUseRangeSQL = " insert into  t_hlcm_contracttemp_u (FDataID, FUseOrgID) values(?, ?)";
                // Writes the use-range row through plain SQL on the hr route, pairing the preset
                // template id with the root org, inside the same transaction as saveOne.
                DB.execute(DBRoute.of("hr"), insertUseRangeSQL, new Object[]{1555680070209637376L, hrRootOrgId});

            }catch (Exception e){
                LOGGER.error("===ContractTplDataTask===", e);
                txHandle.markRollback();
                // Rethrown after marking rollback, so execute ends here and the attachment,
                // mapping and self-disable steps are skipped.
                throw e;
            }finally {
                txHandle.close();
            }
        }

        // 同步模板文件到附件面板
        synFileToPanelAttch();

        // 同步关键字映射数据到映射表中
        preDataToKeywordMap();

        // Reached only after both sync steps returned without throwing; disabling the schedule
        // here makes the seeding a one-time run.
        if (!isException){
            // 禁用调度任务的执行
            TaskService.disableTask("sch_schedule", "2W35PMN0+B1S");
        }
    }

    /**
     * 同步关键字映射数据到映射表中，有则先清除，再预制
     * */
    private void preDataToKeywordMap() {

        HRBaseServiceHelper keyWorkService = new HRBaseServiceHelper(HRCS_KEYWORDMAPPING);
        // Delete-then-save under the same fixed id makes this step repeatable: each run replaces
        // the mapping with the preset rows instead of adding a second copy.
        DynamicObject keyMapDy = keyWorkService.queryOne("id", 1556393427149645824L);
        if (keyMapDy != null){
            keyWorkService.deleteOne(keyMapDy.getLong("id"));
        }
        // 保存
        saveKeyWord(keyWorkService);
    }

    /**
     * 保存关键字数据
     * */
    private void saveKeyWord(HRBaseServiceHelper keyWorkService) {

        DynamicObject keyDy = keyWorkService.generateEmptyDynamicObject();
        DynamicObjectCollection rows = keyDy.getDynamicObjectCollection("entryentity");
        // contempid links the mapping to the preset template, and the mapping's own id is fixed so
        // preDataToKeywordMap can find and delete it on the next run.
        keyDy.set("contempid", 1555680070209637376L);
        keyDy.set("formnumber", "hlcm_contracttemplate");
        keyDy.set("id", 1556393427149645824L);
        // The entry row type comes from the entity metadata because createEntityRow builds each
        // row with new DynamicObject(entryType) before adding it to the collection.
        EntryProp entryProp = (EntryProp) keyDy.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType) entryProp.getItemType();

        // 单位及人员信息
        createEntityRow(rows, entryType, new String[]{"actualsigncompanyhis.name",
                ResManager.loadKDString("实签单位历史.名称", "ContractTplPreDataTask_41", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${聘用单位}", "ContractTplPreDataTask_7", "hr-hlcm-business", new Object[0])});
        // Each call passes a triple: the source field path, its localized display name, and the
        // ${...} placeholder as it appears in the template document.
        createEntityRow(rows, entryType, new String[]{"actualsigncompanyhis.unifiedcode",
                ResManager.loadKDString("实签单位历史.统一社会信用代码", "ContractTplPreDataTask_8", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${统一社会信用代码}", "ContractTplPreDataTask_9", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"actualsigncompanyhis.representative",
                ResManager.loadKDString("实签单位历史.法定代表人/主要负责人", "ContractTplPreDataTask_42", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${法定代表人/主要负责人}", "ContractTplPreDataTask_11", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"actualsigncompanyhis.address",
                ResManager.loadKDString("实签单位历史.地址", "ContractTplPreDataTask_43", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${地址}", "ContractTplPreDataTask_13", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"actualsigncompanyhis.contactnumber",
                ResManager.loadKDString("实签单位历史.联系电话", "ContractTplPreDataTask_44", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${联系电话}", "ContractTplPreDataTask_15", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"employee.name",
                ResManager.loadKDString("员工.姓名", "ContractTplPreDataTask_16", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${员工姓名}", "ContractTplPreDataTask_17", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"cardnumber",
                ResManager.loadKDString("证件号码", "ContractTplPreDataTask_18", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${身份证件号码}", "ContractTplPreDataTask_19", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"householdregister",
                ResManager.loadKDString("户籍地址", "ContractTplPreDataTask_20", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${户籍地址}", "ContractTplPreDataTask_21", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"residentialaddress",
                ResManager.loadKDString("居住地址", "ContractTplPreDataTask_22", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${居住地址}", "ContractTplPreDataTask_23", "hr-hlcm-business", new Object[0])});

        // 合同信息
        createEntityRow(rows, entryType, new String[]{"periodtype",
                ResManager.loadKDString("合同期限类型", "ContractTplPreDataTask_24", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${合同期限类型}", "ContractTplPreDataTask_25", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"startdate",
                ResManager.loadKDString("合同开始日期", "ContractTplPreDataTask_26", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${合同开始日期}", "ContractTplPreDataTask_27", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"planenddate",
                ResManager.loadKDString("合同结束日期", "ContractTplPreDataTask_28", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${合同结束日期}", "ContractTplPreDataTask_29", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"probationperiod",
                ResManager.loadKDString("试用期限", "ContractTplPreDataTask_30", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${试用期}", "ContractTplPreDataTask_31", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"probationstartdate",
                ResManager.loadKDString("试用期开始日期", "ContractTplPreDataTask_32", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${试用期开始日期}", "ContractTplPreDataTask_33", "hr-hlcm-business", new Object[0])});
        createEntityRow(rows, entryType, new String[]{"probationenddate",
                ResManager.loadKDString("试用期结束日期", "ContractTplPreDataTask_34", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${试用期结束日期}", "ContractTplPreDataTask_35", "hr-hlcm-business", new Object[0])});

        // 签署日期
        createEntityRow(rows, entryType, new String[]{"actualsigndate",
                ResManager.loadKDString("实际签订日期", "ContractTplPreDataTask_38", "hr-hlcm-business", new Object[0]), ResManager.loadKDString("${签订日期}", "ContractTplPreDataTask_39", "hr-hlcm-business", new Object[0])});

        keyWorkService.saveOne(keyDy);
    }

    /**
     * 预制模板文件
     * */
    private void synFileToPanelAttch(){

        // Matches an attachment whose finterid is the template id as a string and whose FNUMBER is
        // the same string passed as uid below; when a match exists, nothing is uploaded.
        QFilter attFilter = new QFilter("finterid", "=", String.valueOf(1555680070209637376L))
                .and("FNUMBER", "=", "rc-upload-1669283307152-9");
        DynamicObject[] attdys = CommonRepository.query("bos_attachment", "id", new QFilter[]{attFilter});
        // A null or an empty result both mean no attachment was found.
        if (attdys == null || attdys.length == 0){
            try {
                InputStream resourceAsStream = this.getClass().getResourceAsStream("/resources/standardtemplate.docx");
                Throwable primaryException = null;
                try {
                    // The size is read from available() before saveAsUrl consumes the stream, and
                    // it is reported as the attachment size.
                    int len = resourceAsStream.available();

                    TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                    // 获取服务的Url
                    String contentUrl = UrlService.getDomainContextUrl();

                    // 保存文件到临时文件缓存并获取Url地址
                    String url = tempFileCache.saveAsUrl(ResManager.loadKDString("电子合同模板参考示例.docx", "ContractTplPreDataTask_5", "hr-hlcm-business", new Object[0]), resourceAsStream, 10000);
                    // An empty URL aborts the upload; the outer catch turns this into its own
                    // KDBizException.
                    if (HRStringUtils.isEmpty(url)) {
                        throw new KDBizException("===ContractTplPreDataTask URL is null===");
                    }
                    if (!contentUrl.endsWith("/") && !url.startsWith("/")) {
                        url = contentUrl + "/" + url;
                    } else {
                        url = contentUrl + url;
                    }

                    List<Map<String, Object>> attachDataList = new ArrayList<>();
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("type", "docx");
                    attachMap.put("url", url);
                    // The uid is the same string the existence filter compares with FNUMBER.
                    attachMap.put("uid", "rc-upload-1669283307152-9");
                    attachMap.put("name", ResManager.loadKDString("电子合同模板参考示例.docx", "ContractTplPreDataTask_5", "hr-hlcm-business", new Object[0]));
                    attachMap.put("size", len);
                    attachMap.put("fattachmentpanel", ATTACHMENTPANELAP);
                    attachMap.put("entityNum", "hlcm_contracttemplate");
                    // billPkId and entityNum tie the temporary attachment to the preset template
                    // record.
                    attachMap.put("billPkId", 1555680070209637376L);
                    attachMap.put("lastModified", new Date().getTime());
                    attachMap.put("status", "success");
                    attachMap.put("client", null);
                    attachDataList.add(attachMap);
                    Map<String, Object> panelAttachMap = new HashMap<>(2);
                    panelAttachMap.put(ATTACHMENTPANELAP, attachDataList);
                    // Saves the panel's attachment list for the preset template under the hlcm
                    // app.
                    AttachmentServiceHelper.saveTempAttachments("hlcm_contracttemplate", 1555680070209637376L, "hlcm", panelAttachMap);
                } catch (Throwable ex) {
                    // Records the first failure so that an exception thrown while closing the
                    // stream is attached to it as suppressed instead of replacing it.
                    primaryException = ex;
                    throw ex;
                } finally {
                    if (resourceAsStream != null) {
                        if (primaryException != null) {
                            try {
                                resourceAsStream.close();
                            } catch (Throwable closeException) {
                                primaryException.addSuppressed(closeException);
                            }
                        } else {
                            // On the success path, a close failure propagates to the outer catch.
                            resourceAsStream.close();
                        }
                    }

                }
            } catch (Exception e) {
                // Every failure, including an empty URL, is logged with its cause and replaced by
                // a KDBizException that carries only a message; this stops execute before the
                // mapping step and the self-disable.
                LOGGER.error("==synFileToPanelAttch exp==", e);
                throw new KDBizException("===synFileToPanelAttch exp===");
            }
        }
    }

    /**
     * 创建实体映射行
     * */
    private void createEntityRow(DynamicObjectCollection rows, EntryType entryType, String[] strs) {
        // entityname and entitynumber are the same for every row, because all mapped fields come
        // from the hlcm_contractapplybase entity.
        DynamicObject row = new DynamicObject(entryType);
        row.set("entityname", ResManager.loadKDString("签署申请单", "ContractTplPreDataTask_40", "hr-hlcm-business", new Object[0]));
        row.set("entitynumber", "hlcm_contractapplybase");
        // strs needs at least as many elements as entities. For example, {"employee.name",
        // displayName, placeholder} sets entityfield to "employee.name", entityfieldname to the
        // display name and wordfield to the placeholder.
        for(int i = 0; i < entities.size(); ++i) {
            row.set(entities.get(i), strs[i]);
        }
        rows.add(row);
    }
}
