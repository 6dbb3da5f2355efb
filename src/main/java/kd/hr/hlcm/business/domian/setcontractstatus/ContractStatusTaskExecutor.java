/*
 * Runs contract status services one after another. addTask appends a service and returns the
 * executor so calls can be chained, and ExecuteTask calls updateContractStatus on each service in
 * the order it was added.
 */
package kd.hr.hlcm.business.domian.setcontractstatus;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.setcontractstatus.abs.SetContractStatusBaseService;

public class ContractStatusTaskExecutor {

    private static final Log LOGGER = LogFactory.getLog(ContractStatusTaskExecutor.class);

    private List<SetContractStatusBaseService> serviceList = new ArrayList<>();

    public ContractStatusTaskExecutor(){
    }

    public ContractStatusTaskExecutor addTask(SetContractStatusBaseService task){
        this.serviceList.add(task);
        return this;
    }

    public void ExecuteTask(){
        LOGGER.info("begin executeTask");
        serviceList.forEach(service -> {
            try {
                service.updateContractStatus();
            }catch (Exception exp){
                LOGGER.error("executeTask error.", exp);
                // The first failure is logged and rethrown as a system-error KDException. The
                // remaining services are then not run, while earlier ones have already done their
                // work.
                throw new KDException(exp, BosErrorCode.systemError);
            }
        });
    }
}
