/*
 * Fixes, as a template, the steps for moving contracts to a new status. A subclass selects
 * candidate rows from hlcm_contractsource and turns each into a new version object.
 * updateContractStatus selects, converts, marks every version non-current and submits the versions
 * through ContractHisHelper.callHisModel. setContractStatusByQfilter narrows the selection with a
 * caller filter and hands the versions back without submitting them.
 */
package kd.hr.hlcm.business.domian.setcontractstatus.abs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;

public abstract class SetContractStatusBaseService {

    private static final Log LOGGER = LogFactory.getLog(SetContractStatusBaseService.class);
    protected HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

    /**
     * 获取状态待变更的合同数据
     * @return
     */
    protected abstract DynamicObject[] getToSetContract();

    /**
     * 获取状态待变更的合同数据
     * @return
     */
    protected abstract DynamicObject[] getToSetContract(QFilter qFilter);

    /**
     * 执行合同变更状态
     * @param contracts 合同对象数组
     * @return
     */
    protected abstract List<DynamicObject> executeContractStatus(DynamicObject[] contracts);

    /**
     * 需要变更状态的逻辑
     */
    public void updateContractStatus(){
        DynamicObject[] toSetContract = this.getToSetContract();
        List<DynamicObject> hisDyns =  this.executeContractStatus(toSetContract);
        if (hisDyns.isEmpty()){
            LOGGER.info("no contracts need to status change");
            return;
        }
        // The versions are copied from rows chosen with iscurrentversion "1", so this overwrites
        // the copied flag on every one before submission.
        hisDyns.forEach(contractHis -> contractHis.set("iscurrentversion", "0"));
        DynamicObject[] hisDynArray = hisDyns.toArray(new DynamicObject[0]);
        HrApiResponse<HisCreateVersionReturnData> response = ContractHisHelper.getInstance().callHisModel(hisDynArray);
        // Only a response code of "200" counts as success; any other code raises KDBizException
        // carrying the response's error message.
        if (!HRStringUtils.equals("200", response.getCode())) {
            LOGGER.error("updateContractStatus error. {}", response.getErrorMessage());
            throw new KDBizException(response.getErrorMessage());
        }
    }

    /**
     * 需要变更状态的逻辑序列化合同返回生效合同
     */
    public DynamicObject[] setContractStatusByQfilter(QFilter qFilter){
        DynamicObject[] toSetContract = this.getToSetContract(qFilter);
        List<DynamicObject> hisDyns =  this.executeContractStatus(toSetContract);
        // Returns null when the query found nothing, but an empty array when rows were found and
        // the subclass skipped them all, so callers must handle both. Nothing here saves the
        // versions.
        if(toSetContract.length>0){
            return hisDyns.toArray(new DynamicObject[0]);
        }else {
            return null;
        }
    }



}
