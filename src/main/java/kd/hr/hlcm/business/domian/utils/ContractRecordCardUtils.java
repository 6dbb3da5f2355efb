/*
 * Builds the read-only card lists on a contract record form. It collects related contracts: the
 * version chain of the current contract, the other-type agreements tied to it, or its main
 * contract. For each one it mounts an empty lazy-loaded flex panel and opens a view-only card form
 * inside it. A tag string picks the tab: "1" means the history tab, and any other value means the
 * other-contract tab. That tag selects both the list container key and the prefix of the per-card
 * panel keys. showCard and creatRecordFlexes must get the same count and tag, because card i is
 * shown in the panel whose key is the prefix plus i, counting from 1.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * 合同档案卡片工具类
 */
public class ContractRecordCardUtils {
    /**
     * Shared instance returned by getInstance; the class has no mutable fields, so one instance
     * serves every caller.
     */
    private static final ContractRecordCardUtils CONTRACT_RECORD_CARD_UTILS = new ContractRecordCardUtils();
    /**
     * Container on the history tab (tag "1") that receives the generated card panels.
     */
    private static final String LAB_FLEXLIST = "flexlistsub";

    /**
     * Container on the other-contract tab (any tag other than "1") that receives the generated
     * card panels.
     */
    private static final String LAB_OTHERFLEX_LIST = "otherflexlistsub";

    /**
     * Key prefix of the history card panels; the third card goes into createFlex3.
     */
    private static final String TAG_NEWFLEX_PER = "createFlex";
    /**
     * Key prefix of the other-contract card panels, numbered the same way from 1.
     */
    private static final String TAG_OTHERNEWFLEX_PER = "createOtherFlex";

    /**
     * Every query in this class loads only these fields, so any field that showCard reads must be
     * listed here.
     */
    public static final String CONTRACT_RECORD_SELECT_PROPERTIES = "number,maincontract,planenddate,oldcontract,"
            + "period,periodtype,actualsigncompany,contractstatus,contracttype,startdate,enddate,boid";// 需要获取的字段
    /**
     * Newest record first; this order decides the order of the cards.
     */
    public static final String CONTRACT_RECORD_ORDER = "createtime desc";
    public static final String FLEX_NODATAO_THER = "nodataother"; // 灵活面板名称
    public static final String FLEX_NODATA_HIS = "nodatahis"; // 灵活面板名称
    public static ContractRecordCardUtils getInstance(){
        return CONTRACT_RECORD_CARD_UTILS;
    }

    /**
     * 展示他类单据卡片列表
     * @param contractFileView 单据界面
     * @param dataRule 当前用户的单据权限的干涉条件
     */
    public void showOtherHisCardList(IFormView contractFileView, QFilter dataRule){
        // The boid of the record on screen is matched against the maincontract field of the other
        // agreements.
        Long  fid= contractFileView.getModel().getDataEntity().getLong("boid");
        QFilter mainContactQFilter = new QFilter("maincontract","=",fid);
        // Only current versions of FS-type agreements whose main contract is this record are kept,
        // further limited by the caller's data rule.
        QFilter otherFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey());
        QFilter isCurrentVersionQfilter = new QFilter("iscurrentversion","=","1");
        DynamicObject[] queryResult = CommonRepository.queryDynamicObjectByFilters("hlcm_contract",
                CONTRACT_RECORD_SELECT_PROPERTIES,
                new QFilter[]{mainContactQFilter,otherFilter,isCurrentVersionQfilter,dataRule},
                CONTRACT_RECORD_ORDER,
                -1);
        // 当前版本 类别不同，主合同
        if(queryResult != null && queryResult.length >0){
            this.showCard(contractFileView, queryResult, "2");
            contractFileView.setVisible(Boolean.FALSE, FLEX_NODATAO_THER);// 没有他类合同面板
            // 创建灵活面板
            this.creatRecordFlexes(contractFileView, queryResult.length, "2");
        }else
        {// 如果没找到任何合同，则显示空面板
            contractFileView.setVisible(Boolean.TRUE, FLEX_NODATAO_THER);
        }
    }
    /**
     * 展示历史合同片列表
     * @param contractFileView 单据界面
     * @param dataRule 当前用户的单据权限的干涉条件
     */
    public void showHisCardList(IFormView contractFileView, QFilter dataRule){
        DynamicObject dataEntity = contractFileView.getModel().getDataEntity();
        DynamicObject oldContact = dataEntity.getDynamicObject("oldcontract");
        List<DynamicObject> preContracts = new ArrayList<>(16);
        // Successor versions come first, farthest future first; predecessors follow, nearest past
        // first down to the oldest. For example, with future versions F1 then F2 and past versions
        // P1 then P2, the list is F2, F1, P1, P2.
        this.getFutureCon(dataRule, dataEntity, preContracts);
        this.getHisCon(dataRule, oldContact, preContracts);
        DynamicObject[] queryResult = preContracts.toArray(new DynamicObject[0]);
        if(queryResult.length>0){
            contractFileView.setVisible(Boolean.FALSE, FLEX_NODATA_HIS);// 没有历史合同面板
            this.showCard(contractFileView, queryResult, "1");
            this.creatRecordFlexes(contractFileView, queryResult.length, "1");
        }else
        {// 如果没找到任何合同，则显示空面板
            contractFileView.setVisible(Boolean.TRUE, FLEX_NODATA_HIS);// 没有历史合同面板
        }
    }

    /**
     * 获取当前合同的过去版本们
     * @param dataRule 当前用户的单据权限的干涉条件
     * @param oldContact 1个近前过去版本
     * @param preContracts  已经存在的过去版本
     */
    public void getHisCon(QFilter dataRule, DynamicObject oldContact, List<DynamicObject> preContracts) {
        // Follows the oldcontract links backwards one record per pass. Each hop reloads the record
        // by id so that its own oldcontract can be read for the next step.
        while (!HRObjectUtils.isEmpty(oldContact)) {
            Object pkValue = oldContact.getPkValue();
            QFilter idFilter = new QFilter("id", "=",pkValue);
            DynamicObject queryDB = HLCMCommonRepository.queryDynamicObject("hlcm_contract",
                    CONTRACT_RECORD_SELECT_PROPERTIES, idFilter);
            // A version the data rule hides is left out of the list, but the walk still continues
            // through it to older versions.
            if(HLCMCommonRepository.exist("hlcm_contract", idFilter, dataRule)){
                preContracts.add(queryDB);
            }
            // 下一个老版本
            oldContact = queryDB.getDynamicObject("oldcontract");
        }
    }

    /**
     * 获取当前合同的未来版本们
     * @param dataRule 当前用户的单据权限的干涉条件
     * @param dataEntity 当前版本
     * @param preContracts 已经存在的未来版本
     */
    public void getFutureCon(QFilter dataRule, DynamicObject dataEntity, List<DynamicObject> preContracts) {
        List<DynamicObject> tmpList = new ArrayList<>(10);
        while (!HRObjectUtils.isEmpty(dataEntity)) {
            long boid = dataEntity.getLong("boid");
            // Finds the current, in-effect version whose oldcontract is this boid, meaning the
            // direct successor. The loop repeats from that successor.
            QFilter oldConFilter = new QFilter("oldcontract.id", "=", boid).and("iscurrentversion", "=", "1").
                    and(ContractHisHelper.getInstance().getInEffectQFilter());
            DynamicObject queryDB = HLCMCommonRepository.queryDynamicObject("hlcm_contract",
                    CONTRACT_RECORD_SELECT_PROPERTIES, oldConFilter);
            // As in getHisCon, a version the user may not see is skipped, but the chain walk still
            // moves on to its successor.
            if(HLCMCommonRepository.exist("hlcm_contract", oldConFilter, dataRule)){
                tmpList.add(queryDB);
            }
            // The loop ends once the query returns nothing that HRObjectUtils.isEmpty accepts as
            // present.
            dataEntity = queryDB;
        }
        if(!CollectionUtils.isEmpty(tmpList)){
            // Successors are found oldest first, so they are added in reverse. If A is found and
            // then B, the list gets B and then A.
            for(int i = tmpList.size()-1;i>=0;i--){
                preContracts.add(tmpList.get(i));
            }
        }
    }

    /**
     * 展示当前合同版本的主合同
     * @param contractFileView 当前界面
     * @param dataRule 干涉条件
     */
    public void showMainContractList(IFormView contractFileView, QFilter dataRule) {
        DynamicObject dataEntity = contractFileView.getModel().getDataEntity();
        DynamicObject mainContract = dataEntity.getDynamicObject("maincontract");
        // With no main contract, nothing is queried or shown, not even the empty panel.
        if(HRObjectUtils.isEmpty(mainContract)){
            return;
        }
        // The match is on contract number, not id, so every current version that carries the main
        // contract's number is listed.
        QFilter mainContractNumberQFilter = new QFilter("number","=",mainContract.getString("number"));
        QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion","=","1");
        DynamicObject[] queryResult = CommonRepository.queryDynamicObjectByFilters("hlcm_contract",
                CONTRACT_RECORD_SELECT_PROPERTIES,
                new QFilter[]{mainContractNumberQFilter,isCurrentVersionQFilter,dataRule},
                CONTRACT_RECORD_ORDER,
                -1);
        if(queryResult != null && queryResult.length >0){
            contractFileView.setVisible(Boolean.FALSE, FLEX_NODATAO_THER);// 没有他类合同面板
            this.showCard(contractFileView, queryResult, "2");
            this.creatRecordFlexes(contractFileView, queryResult.length, "2");
        }else
        {// 如果没找到任何合同，则显示空面板
            contractFileView.setVisible(Boolean.TRUE, FLEX_NODATAO_THER);
        }
    }

    /**
     * 为档案挂载创建的他类档案卡片灵活面板
     *
     */
    public void creatRecordFlexes(IFormView contractFileView, int createFlexRecordCount, String targetFillTabTag) {
        // Tag "1" maps to flexlistsub; any other tag maps to otherflexlistsub.
        String flexListTag = HRStringUtils.equals(targetFillTabTag, "1") ? LAB_FLEXLIST : LAB_OTHERFLEX_LIST;
        Container flexList = (Container) contractFileView.getControl(flexListTag);
        FlexPanelAp outerFlexPanel = this.createOuterFlexPanel(flexListTag, targetFillTabTag, createFlexRecordCount);
        // 转成运行时控件，然后添加到流式页签灵活面板中
        List<Control> runtimeItems = ((Container) outerFlexPanel.buildRuntimeControl()).getItems();
        // 先将运行时的动态流式布局的内部灵活面板控件放到流式页签的灵活面板的items
        flexList.getItems().addAll(runtimeItems);
        // The control index is rebuilt so the view can resolve the new keys such as createFlex1
        // when showCard targets them.
        contractFileView.createControlIndex(flexList.getItems());
        // 通知视图更新控件元数据(参数一:流式页签的控件标识,参数二:流式页签的灵活面板器控件)
        contractFileView.updateControlMetadata(flexListTag, outerFlexPanel.createControl());
    }

    private FlexPanelAp createOuterFlexPanel(String flexListTag, String targetFillTabTag, int createFlexRecordCount) {
        String newFlexPer = HRStringUtils.equals(targetFillTabTag, "1") ? TAG_NEWFLEX_PER : TAG_OTHERNEWFLEX_PER;
        // 声明灵活面板：流式容器--用于注册新的只读页签标识
        FlexPanelAp outerFlexPanel = new FlexPanelAp();
        // 加上标识：唯一键
        outerFlexPanel.setKey(flexListTag);
        outerFlexPanel.setName(new LocaleString(flexListTag));
        // 开启延迟加载功能(能显著加快页面加载速度)
        outerFlexPanel.setLazyLoad(true);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("20px");
        style.setMargin(margin);
        outerFlexPanel.setStyle(style);

        // With a count of zero, the outer panel has no children.
        List<ControlAp<?>> items = outerFlexPanel.getItems();
        // 循环生成留白的模态页签
        for (int index = 1; index <= createFlexRecordCount; index++) {
            FlexPanelAp innerFlexPanel = this.createInnerFlexPanel(newFlexPer, index);
            items.add(innerFlexPanel);
        }
        return outerFlexPanel;
    }

    private FlexPanelAp createInnerFlexPanel(String newFlexPer, int index) {
        // 2、声明灵活面板：流式容器--用于注册新的只读页签标识
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        // 3、加上标识：唯一键
        String key = newFlexPer + index;
        flexPanelAp.setKey(key);
        // 开启延迟加载功能(能显著加快页面加载速度)
        flexPanelAp.setLazyLoad(true);
        return flexPanelAp;
    }

    /**
     * 展示卡片
     */
    public void showCard(IFormView contractFileView, DynamicObject[] contractFileArr, String targetFillTabTag) {
        String newFlexPer = HRStringUtils.equals(targetFillTabTag, "1") ? TAG_NEWFLEX_PER : TAG_OTHERNEWFLEX_PER;

        // The index is 1-based to match the panel keys; the record for each card is at index - 1
        // in the array.
        IntStream.range(1, contractFileArr.length + 1).forEach(index -> {
            String targetKey = newFlexPer.concat(index + "");
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            openStyle.setTargetKey(targetKey);
            openStyle.setShowType(ShowType.InContainer);
            formShowParameter.setStatus(OperationStatus.VIEW);
            // History cards open the history card form and also receive the contracttype value of
            // the record on screen. Other tags open the other-history form.
            if (HRStringUtils.equals(targetFillTabTag, "1")) {
                formShowParameter.setFormId("hlcm_contracthiscard");
                formShowParameter.setCustomParam("contracttype", contractFileView.getModel().getValue("contracttype"));
            } else {
                formShowParameter.setFormId("hlcm_contractotherhis");
            }
            DynamicObject dataEntity = contractFileArr[index - 1];
            // 赋值操作
            //期限类型
            DynamicObject periodType = dataEntity.getDynamicObject("periodtype");
            //开始时间
            Date startDate = dataEntity.getDate("startdate");
            //协议终止日期
            Date planEndDate = dataEntity.getDate("planenddate");
            // Dates default to empty strings, so the card always receives startdate and
            // planenddate, even when a date is missing.
            String startDateFormat="";
            String endDateFormat="";
            if(!HRObjectUtils.isEmpty(startDate)){
                startDateFormat = HRInteDateTimeUtil.formatDate("hlcm_contract","startdate",startDate);
            }
            if(!HRObjectUtils.isEmpty(planEndDate)){
                endDateFormat = HRInteDateTimeUtil.formatDate("hlcm_contract","planenddate",planEndDate);
            }
            // 开始时间
            formShowParameter.setCustomParam("startdate", startDateFormat);
            // 计划终止日期
            formShowParameter.setCustomParam("planenddate", endDateFormat);
            // 期限类型
            if(!HRObjectUtils.isEmpty(periodType)){
                formShowParameter.setCustomParam("periodtype", periodType.getString("name"));
                Object periodTypeId = periodType.getPkValue();
                //期限类型不是固定期限，并且实际终止日期为空时 期限显示为“--”
                if(!HRObjectUtils.equals(periodTypeId,ContractPeriodTypeEnum.FIXED.getPkId()) && HRObjectUtils.isEmpty(dataEntity.getDate("enddate"))){
                    formShowParameter.setCustomParam("period", "--");
                }
            }
            DynamicObject signCompany = dataEntity.getDynamicObject("actualsigncompany");
            DynamicObject contractType = dataEntity.getDynamicObject("contracttype");
            formShowParameter.setCustomParam("contractNumber", dataEntity.getString("number"));
            // The localized label is passed for display, and the raw combo code is passed beside
            // it.
            String contractStatus = ComboUtils.getComboOptionLocaleName(dataEntity, "contractstatus");
            String contractStatusCode = dataEntity.getString("contractstatus");
            formShowParameter.setCustomParam("contractstatus",  contractStatus);
            formShowParameter.setCustomParam("contractStatusCode", contractStatusCode);
            //合同类型、本方主体
            formShowParameter.setCustomParam("contracttype", HRObjectUtils.isEmpty(contractType) ? "" : contractType.getString("name"));
            formShowParameter.setCustomParam("actualsigncompany", HRObjectUtils.isEmpty(signCompany) ? "" : signCompany.getString("name"));
            //实际终止日期
            Date endDate = dataEntity.getDate("enddate");
            // The enddate parameter is sent only when an actual end date exists.
            if(!HRObjectUtils.isEmpty(endDate)){
                String actualEndDateFormat = HRInteDateTimeUtil.formatDate("hlcm_contract","enddate",endDate);
                formShowParameter.setCustomParam("enddate",  actualEndDateFormat);
            }

            // The target panel is made visible before the card form is opened into it.
            contractFileView.setVisible(Boolean.TRUE, targetKey);
            contractFileView.showForm(formShowParameter);
        });
    }


}
