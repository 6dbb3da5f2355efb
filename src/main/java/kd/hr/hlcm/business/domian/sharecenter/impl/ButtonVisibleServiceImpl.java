/*
 * Builds the list of buttons that a sign list page should show for one activity, and replies with
 * a map holding message, success, data and code. buttonVisible loads the activity and its linked
 * contract apply record, then starts the list with sign-out and refresh buttons. It then adds or
 * removes begin-sign, company-sign, archive and stop buttons according to three things: the sign
 * tab the activity belongs to, the apply's handle status and the activity's process status. The
 * helpers share only the mutable button list. That list is put into the data map before it is
 * filled, so later changes still reach the reply.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.sharecenter.ButtonVisibleService;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ButtonEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 *
 *Desc: 供给中心-按钮展示(描述)
 *
 */
public class ButtonVisibleServiceImpl implements ButtonVisibleService {

    private static final Log LOGGER = LogFactory.getLog(ButtonVisibleServiceImpl.class);

    /**
     * Keys of each button map. The display name and operation key stored under them are looked up
     * from ButtonEnum by setBtnMap.
     */
    private static final String BTN_KEY = "btnkey";
    private static final String BTN_NAME = "btnname";
    private static final String OP_KEY = "opkey";

    /**
     * 第三方按钮获取逻辑
     * @param paramMap 参数
     */
    @Override
    public Map<String, Object> buttonVisible(Map<String, Object> paramMap) {
        LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.begin={}", paramMap);
        try {
            Object activityId = paramMap.get("activityId");
            DynamicObject activityDy = CommonRepository.queryDynamicObjectByPk("hlcm_activity", "signapply,processstatus,activityins.activity", activityId);
            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.activity={}", activityDy);
            // A missing activity ends early with code 301 and an empty data map instead of an
            // error, and the success flag is still true.
            if (HRObjectUtils.isEmpty(activityDy)) {
                return resultMap("activity.instance.do.not.exit", new HashMap<>(), Boolean.TRUE, "301");
            }
            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.activity: id : {};signapply.id : {};processstatus ： {};activityins.activity.id ： {}.",
                    activityDy.getLong("id"), activityDy.getLong("signapply.id"), activityDy.getString("processstatus"), activityDy.getLong("activityins.activity.id"));
            //2、 签署状态获取
            HRBaseServiceHelper signServiceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
            // The apply record comes from the activity's signapply reference, and its handlestatus
            // decides whether any action buttons are offered.
            DynamicObject signDy = signServiceHelper.loadSingle(activityDy.getLong("signapply.id"));
            String handleStatus = signDy.getString("handlestatus");
            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.handleStatus={}", handleStatus);
            //3、 获取前端参数
            String listFormId = String.valueOf(paramMap.get("activityNumber"));
            //4、返回的按钮参数
            List<Map<String, String>> btnList = new ArrayList<>(2);
            //5、默认需要展示的按钮
            setDefaultBtn(btnList);
            // The data map holds the same list object, so every later add or remove on btnList
            // shows in the reply. A finished apply therefore returns only signout and tblrefresh.
            Map<String, Object> resultMap = resultData(activityId, listFormId, btnList);
            //6、签署状态已结束
            if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
                return resultMap("success", resultMap, Boolean.TRUE, "300");
            }
            //7、终止、归档列表不在处理范围内
            List<String> excludeForm = Arrays.asList(SignTabEnum.P_STOP.getSourceListFormId(), SignTabEnum.P_ARCHIVE.getSourceListFormId(), SignTabEnum.E_STOP.getSourceListFormId(), SignTabEnum.E_ARCHIVE.getSourceListFormId());
            //8、非供给中心内的活动节点
            if (excludeForm.contains(listFormId)) {
                LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.excludeForm.listFormId={}", listFormId);
                return resultMap("do not in search range", new HashMap<>(), Boolean.TRUE, "301");
            }
            //9、签署状态枚举
            SignTabEnum signEnum = SignTabEnum.getTabEnumByActivity(activityDy.getLong("activityins.activity.id"));
            String processStatus = activityDy.getString("processstatus");
            switch (signEnum) {
                case P_BEGIN:
                case E_BEGIN:
                    //发起签署
                    btnList = stopButtonVisible(btnList, signDy, listFormId, processStatus);
                    LOGGER.info("ButtonVisibleServiceImpl.buttonVisible : Begin : before beginSignVisible btnList = {}", btnList);
                    ActivityStatusEnum activityStatusEnum = ISignManageService.getInstance().getActivityStatusEnum(signDy);
                    boolean beginSignVisible = ISignManageService.getInstance().isAbleBeginSign(activityStatusEnum);
                    LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.beginSignVisible={}", beginSignVisible);
                    if (!beginSignVisible) {
                        setVisibleBtn(btnList, "beginsign");
                    }
                    break;
                case P_CHECK:
                case E_CHECK:
                    //归档
                    if (HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())) {
                        Map<String, String> archiveMap = setBtnMap("archive");
                        btnList.add(archiveMap);
                    }
                    break;
                case P_COMP:
                case E_CSIGN:
                    //用印  公司签署
                    stopButtonVisible(btnList, signDy, listFormId, processStatus);
                    LOGGER.info("ButtonVisibleServiceImpl.buttonVisible : Comp or CSign : before setVisibleBtn btnList = {}", btnList);
                    if (!HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())) {
                        // The key removed follows the list: companysign on the electric
                        // company-sign list, compsign on every other list.
                        setVisibleBtn(btnList, HRStringUtils.equals("hlcm_electric_csignlist", listFormId) ? "companysign" : "compsign");
                    }
                    break;
                default:
                    break;
            }
            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.btnList={}", btnList);
            return resultMap("success", resultMap, Boolean.TRUE, "300");
        } catch (Exception exe) {
            LOGGER.error("ButtonVisibleServiceImpl.buttonVisible.error", exe);
            throw new KDException(exe, BosErrorCode.systemError);
        }
    }

    /**
     * Every reply built in this class passes TRUE for success, with code 300 for button results
     * and 301 for the early-out cases.
     */
    private Map<String, Object> resultMap(String msg, Map<String, Object> dataMap, Boolean isSuccess, String code) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("message", msg);
        resultMap.put("success", isSuccess);
        resultMap.put("data", dataMap);
        resultMap.put("code", code);
        return resultMap;
    }

    /**
     * showform is the form id that SignTabEnum maps from the list form id, and buttons is the live
     * list reference.
     */
    private Map<String, Object> resultData(Object activityId, String listFormId, List<Map<String, String>> btnList) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("activityId", activityId);
        resultMap.put("showform", SignTabEnum.getFormIdByListFormId(listFormId));
        resultMap.put("buttons", btnList);
        return resultMap;
    }

    //终止签署按钮
    private List<Map<String, String>> stopButtonVisible(List<Map<String, String>> btnList, DynamicObject signDy, String listFormId, String processStatus) {
        String handleStatus = signDy.getString("handlestatus");
        boolean handleStatusBoolean = HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey());
        if (!handleStatusBoolean) {
            if (HRStringUtils.equals("hlcm_paper_beginlist", listFormId) || HRStringUtils.equals("hlcm_electric_beginlist", listFormId)) {
                Map<String, String> beginMap = setBtnMap("beginsign");
                btnList.add(beginMap);
            }
            if (HRStringUtils.equals("hlcm_paper_complist", listFormId)) {
                Map<String, String> compMap = setBtnMap("compsign");
                btnList.add(compMap);
            }
            if (HRStringUtils.equals("hlcm_electric_csignlist", listFormId)) {
                Map<String, String> compMap = setBtnMap("companysign");
                btnList.add(compMap);
            }
        }
        boolean processStatusBoolean = HRStringUtils.equals(processStatus, ProcessStatusEnum.PROCESSED.getValue());
        if (!handleStatusBoolean && !processStatusBoolean) {
            //添加终止按钮
            Map<String, String> stopMap = setBtnMap("stopsign");
            btnList.add(stopMap);
        }
        return btnList;
    }

    //list中删除相应数据的逻辑
    private void setVisibleBtn(List<Map<String, String>> btnList, String btnKey) {
        // Removing through the iterator lets every matching entry be dropped in one pass without
        // ConcurrentModificationException. A key with no match leaves the list unchanged.
        Iterator<Map<String, String>> iterator = btnList.iterator();
        while (iterator.hasNext()) {
            Map<String, String> next = iterator.next();
            if (HRStringUtils.equals(btnKey, next.get(BTN_KEY))) {
                iterator.remove();
            }
        }
    }

    //添加到参数
    private Map<String, String> setBtnMap(String btnKey) {
        Map<String, String> btnMap = new HashMap<>(4);
        btnMap.put(BTN_KEY, btnKey);
        btnMap.put(BTN_NAME, ButtonEnum.getValueByKey(btnKey));
        btnMap.put(OP_KEY, ButtonEnum.getOpKeyByCombKey(btnKey));
        return btnMap;
    }

    //默认添加按钮
    private void setDefaultBtn(List<Map<String, String>> btnList) {
        // Sign-out and refresh are added first, so they lead every reply's button list.
        Map<String, String> exitMap = setBtnMap("signout");
        Map<String, String> refreshMap = setBtnMap("tblrefresh");
        btnList.add(exitMap);
        btnList.add(refreshMap);
    }

}
