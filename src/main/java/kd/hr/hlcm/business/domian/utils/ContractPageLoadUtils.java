/*
 * Fills a contract form with signing-company and counterparty details, and fills a person info
 * card from data looked up by assignment. loadPage hands the form's current data entity to
 * setMainContractInfo, which writes the company fields into labels and copies the counterparty's
 * personal fields into both labels and "r2" model fields. loadPersonInfoCard reads an assignment
 * id and optional override texts from the form's custom parameters. It fetches a field map through
 * IHrpiService and sets or hides each card element depending on whether its value is present.
 * Supervisor rows are handled by setSuperiorInfoValues, which first hides every supervisor panel
 * and then shows one per named superior, up to three.
 */
package kd.hr.hlcm.business.domian.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.infrastructure.client.hrpi.IHrpiService;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

/**
 * @Description 合同基类相关页面加载
 */
public class ContractPageLoadUtils {

    private static final Log LOGGER = LogFactory.getLog(ContractPageLoadUtils.class);

    /**
     * One shared instance serves every view, since the class keeps no per-view fields.
     */
    private static final ContractPageLoadUtils LOAD_PAGE_BASE_UTILS = new ContractPageLoadUtils();


    public static ContractPageLoadUtils getInstance() {
        return LOAD_PAGE_BASE_UTILS;
    }

    /**
     * The data entity is read from the view's model at call time, so the labels reflect whatever
     * the model holds when the form loads.
     */
    public void loadPage(IFormView view) {
        setMainContractInfo(view.getModel().getDataEntity(), view);
    }


    /**
     * 建议主签公司、实际主签公司、法定代表人
     */
    public void setMainContractInfo(DynamicObject dataEntity, IFormView view) {
        DynamicObject actualSignCompanyHis = dataEntity.getDynamicObject("actualsigncompanyhis");
        DynamicObject suggestSignCompanyHis = dataEntity.getDynamicObject("suggestsigncompanyhis");
        // A missing suggested company is only logged; its label keeps whatever text it already
        // had.
        if (HRObjectUtils.isEmpty(suggestSignCompanyHis)) {
            LOGGER.warn("suggestSignCompanyHis is null!");
        } else {
            // 建议主签公司名称
            LabelOperateUtils.setLabel(view, "l1suggestsigncompany", suggestSignCompanyHis.getString("name"));
        }

        // All seven company labels are written only when the actual signing company is present;
        // otherwise they keep their previous text and a warning is logged.
        if (!HRObjectUtils.isEmpty(actualSignCompanyHis)) {
            // 实际主签公司名称
            LabelOperateUtils.setLabel(view, "l1actualsigncompany", actualSignCompanyHis.getString("name"));
            // 法人组织
            DynamicObject corporateorg = actualSignCompanyHis.getDynamicObject("reorg");
            // An empty string is written when reorg is absent, so the label is cleared rather than
            // left showing older text.
            LabelOperateUtils.setLabel(view, "l1corporateorg", HRObjectUtils.isEmpty(corporateorg) ? "" : corporateorg.getString("name"));
            // 统一社会信用代码
            LabelOperateUtils.setLabel(view, "l1organizationcode", actualSignCompanyHis.getString("unifiedcode"));
            // 法定代表人
            LabelOperateUtils.setLabel(view, "l1legalperson", actualSignCompanyHis.getString("representative"));
            // 地址
            LabelOperateUtils.setLabel(view, "l1address", actualSignCompanyHis.getString("address"));
            // 电话
            LabelOperateUtils.setLabel(view, "l1empphone", actualSignCompanyHis.getString("contactnumber"));
            // 邮政编码
            LabelOperateUtils.setLabel(view, "l1postalcode", actualSignCompanyHis.getString("postalcode"));
        } else {
            LOGGER.warn("actualSignCompanyHis is null!");
        }

        // 相对人姓名
        LabelOperateUtils.setLabel(view, "r1name", dataEntity.getString("name"));
        // The r1 labels take the raw value, while the r2 model fields go through getStringValue,
        // so an empty name shows as "-" in r2name.
        view.getModel().setValue("r2name",getStringValue(dataEntity, "name"));
        // 证件类型
        LabelOperateUtils.setLabel(view, "r1cardtype", dataEntity.getString("cardtype.name"));
        // 证件号码
        LabelOperateUtils.setLabel(view, "r1cardnum", dataEntity.getString("cardnumber"));
        view.getModel().setValue("r2cardnum",getStringValue(dataEntity, "cardnumber"));
        // 户籍所在地
        LabelOperateUtils.setLabel(view, "r1householdregister", dataEntity.getString("householdregister"));
        view.getModel().setValue("r2householdregister",getStringValue(dataEntity, "householdregister"));
        // 现居住地址
        LabelOperateUtils.setLabel(view, "r1residentialaddress", dataEntity.getString("residentialaddress"));
        view.getModel().setValue("r2residentialaddress",getStringValue(dataEntity, "residentialaddress"));
        // 联系方式
        LabelOperateUtils.setLabel(view, "r1empphone", dataEntity.getString("empphone"));
        // This field is read from the view's model rather than the dataEntity argument and is not
        // passed through getStringValue, so an empty phone stays empty instead of becoming "-".
        view.getModel().setValue("r2empphone",view.getModel().getDataEntity().getString("empphone"));
        // 签订原因
        LabelOperateUtils.setLabel(view, "r1signreason", dataEntity.getString("signreason"));
    }

    /**
     * Returns "-" whenever HRStringUtils.isEmpty reports the value empty, otherwise the value
     * unchanged; for example "" gives "-" and "abc" gives "abc".
     */
    public static String getStringValue(DynamicObject dataEntity,String fieldName){
        String value = dataEntity.getString(fieldName);
        if (HRStringUtils.isEmpty(value)) {
            return "-";
        }
        return value;
    }
    /**
     * Key of the custom form parameter that carries the assignment id.
     */
    public static final String CATCH_KEY_ASSIGNMENTID = "assignmentId";

    public void loadPersonInfoCard(IFormView view) {
        // The assignment id parameter must be present and parse as a long; any other content makes
        // toString or parseLong throw before anything is filled.
        Object customParam = view.getFormShowParameter().getCustomParam(CATCH_KEY_ASSIGNMENTID);
        Long assignmentId = Long.parseLong(customParam.toString());
        // These optional parameters override the matching service values when non-empty; they are
        // read once here and used further down.
        String nameSliceField = (String) view.getFormShowParameter().getCustomParam("name");
        String positionSliceField = (String) view.getFormShowParameter().getCustomParam("position");
        String posTypeSliceField = (String) view.getFormShowParameter().getCustomParam("postype");
        String companySliceField = (String) view.getFormShowParameter().getCustomParam("company");

        LOGGER.info("PersonInfoCardFormPlugins_loadPersonInfoCard,assignmentId:{},nameSliceField:{},positionSliceField:{},posTypeSliceField:{},companySliceField:{}", assignmentId, nameSliceField, positionSliceField, posTypeSliceField, companySliceField);

        // An id of 0 skips all filling, leaving the card as it was.
        if (!HRObjectUtils.isEmpty(assignmentId) && assignmentId != 0) {
            Map<String, Object> erManFileInfo = IHrpiService.getInstance().getCardFieldsByAssignmentId(assignmentId);
            // An empty result means the person's data no longer exists, so the load stops with a
            // business exception whose message is shown to the user.
            if (CollectionUtils.isEmpty(erManFileInfo)) {
                throw new KDBizException(ResManager.loadKDString("操作失败，入职撤回导致人员数据已被删除。", "ContractPageLoadUtils_0", "hr-hlcm-business", new Object[0]));
            }

            // 员工姓名
            String name = (String) erManFileInfo.get("name");
            setFieldValue(view, "r2name", name);
            // The override wins when set: with nameSliceField "A" the label shows "A", while
            // r2name still receives the service's name.
            LabelOperateUtils.setLabelOrHideOther(view, HRStringUtils.isEmpty(nameSliceField) ? name : nameSliceField, "name");

            // 头像
            String headSculpture = (String) erManFileInfo.get("headsculpture");
            Image imgHeadSculpture = view.getControl("avatar");
            String imageFullUrl = HRImageUrlUtil.getImageFullUrl(headSculpture);
            // The avatar URL is set only when it resolves to a non-empty string; otherwise the
            // image control keeps its current picture.
            if (!HRStringUtils.isEmpty(imageFullUrl)) {
                imgHeadSculpture.setUrl(imageFullUrl);
            }


            // 上级主管
            Object superiorInfo = erManFileInfo.get("superiorinfo");
            // Serialising and re-parsing turns whatever superiorinfo holds, such as a list of
            // maps, into a list of JSONObject that setSuperiorInfoValues can read by key.
            List<JSONObject> jsonObjects = JSONArray.parseArray(JSONArray.toJSONString(superiorInfo), JSONObject.class);
            setSuperiorInfoValues(view, jsonObjects);

            // 员工工号
            String empNumber = (String) erManFileInfo.get("empnumber");
            setFieldValue(view, "r2employeeno", empNumber);
            LabelOperateUtils.setLabelOrHideOther(view, empNumber, "employeeno");

            // 在职/离职
            String posStatus = (String) erManFileInfo.get("posstatus");
            LabelOperateUtils.setLabelOrHideOther(view, posStatus, "labposstatus");

            // 雇佣类型
            String laborrelType = (String) erManFileInfo.get("laborreltype");
            LabelOperateUtils.setLabelOrHideOther(view, laborrelType, "laborreltype");

            // 员工类型
            String posType = (String) erManFileInfo.get("postype");
            // As with the name, a non-empty postype parameter replaces the service's employee
            // type.
            LabelOperateUtils.setLabelOrHideOther(view, HRStringUtils.isEmpty(posTypeSliceField) ? posType : posTypeSliceField, "labpostype");

            // 组织名称
            LabelOperateUtils.setLabelOrHideOther(view, (String) erManFileInfo.get("adminorg"), "department", "departmentvector", "departmenttitle");

            // 公司名称
            LabelOperateUtils.setLabelOrHideOther(view, HRStringUtils.isEmpty(companySliceField) ? (String) erManFileInfo.get("company") : companySliceField, "company", "companyvector", "companytitle");

            // 岗位信息
            String laborrelstatus = (String) erManFileInfo.get("laborrelstatus");
            LabelOperateUtils.setLabelOrHideOther(view, laborrelstatus, "laborrelstatus");

            // Optional maps a missing entry to "" so toString never runs on null; toString also
            // copes with values that are not strings.
            String positionName = Optional.ofNullable(erManFileInfo.get("position")).orElseGet(() -> "").toString();
            String jobName = Optional.ofNullable(erManFileInfo.get("job")).orElseGet(() -> "").toString();
            LabelOperateUtils.setLabelOrHideOther(view, HRStringUtils.isEmpty(positionSliceField) ? positionName : positionSliceField, "position", "positionvector");
            LabelOperateUtils.setLabelOrHideOther(view, jobName, "job", "jobvector");
            String location = (String) erManFileInfo.get("location");
            LabelOperateUtils.setLabelOrHideOther(view, location, "baselocation", "baselocationvector");
            setFieldValue(view, "r2baselocation", location);

            String nation = (String) erManFileInfo.get("nationality");
            LabelOperateUtils.setLabelOrHideOther(view, nation, "nation", "nationvector");
            setFieldValue(view, "r2nation", nation);

            String sex = (String) erManFileInfo.get("gender");
            LabelOperateUtils.setLabelOrHideOther(view, sex, "sex", "sexvector");
            setFieldValue(view, "r2sex", sex);
        }
    }

    /**
     * Does nothing when the form has no such control; otherwise the field is hidden when the value
     * is empty and the value is written either way.
     */
    private void setFieldValue(IFormView view, String fieldName, String value) {
        Control control = view.getControl(fieldName);
        if (Objects.isNull(control)) return;
        view.setVisible(HRStringUtils.isNotEmpty(value), fieldName);
        view.getModel().setValue(fieldName, value);
    }

    private void setSuperiorInfoValues(IFormView view, List<JSONObject> jsonObjects) {
        // All five supervisor panels are hidden first, so panels shown by an earlier load do not
        // stay visible.
        view.setVisible(Boolean.FALSE, "supervisorap0", "supervisorap1", "supervisorap2", "supervisorap3", "supervisorap4");
        // With no superiors at all, the labelap31 heading is hidden as well.
        if (HRObjectUtils.isEmpty(jsonObjects) || jsonObjects.size() <= 0) {
            view.setVisible(Boolean.FALSE, "labelap31");
            return;
        }

        // Entries without a name are dropped, so [{}, {"name":"X"}] shows X in slot 0.
        List<JSONObject> supers = jsonObjects.stream().filter(jsonObject -> !HRObjectUtils.isEmpty(jsonObject.getString("name"))).collect(Collectors.toList());

        if (supers.size() > 0) {
            ArrayList<Object> showFlexs = Lists.newArrayListWithCapacity(supers.size());
            for (int i = 0; i < supers.size(); i++) {
                // Only indices 0 to 2 are shown: with five named superiors, supervisorap0 to
                // supervisorap2 become visible, while 3 and 4 stay hidden from the reset above.
                if (i <= 2) {
                    showFlexs.add("supervisorap" + i);
                    JSONObject superior = supers.get(i);
                    LabelOperateUtils.setLabelOrHideOther(view, superior.getString("name"), "supervisor" + i);
                    String superiorHeadSculpture = superior.getString("headsculpture");

                    Image superiorImgHeadSculpture = view.getControl("avatar_supervisor" + i);
                    String superiorImageFullUrl = HRImageUrlUtil.getImageFullUrl(superiorHeadSculpture);
                    // The avatar control may be absent on some forms, so it is checked before its
                    // URL is set.
                    if (!HRObjectUtils.isEmpty(superiorImgHeadSculpture) && HRStringUtils.isNotEmpty(superiorImageFullUrl)) {
                        superiorImgHeadSculpture.setUrl(superiorImageFullUrl);
                    }
                }
            }
            view.setVisible(Boolean.TRUE, showFlexs.toArray(new String[showFlexs.size()]));
            return;
        }
        // Reached when every entry lacked a name, so the heading is hidden just like the
        // empty-list case.
        view.setVisible(Boolean.FALSE, "labelap31");
    }
}
