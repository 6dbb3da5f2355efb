/*
 * Collects pre-warning services through a chained addTask and runs insert on each one in the order
 * they were added. The first failure is logged with that service's pre-warning type and rethrown
 * as a KDException, so later services never run.
 */
package kd.hr.hlcm.business.domian.prewarn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.prewarn.abs.PreWarnBaseService;

public class PreWarnTaskExecutor {

    private static final Log LOGGER = LogFactory.getLog(PreWarnTaskExecutor.class);

    private List<PreWarnBaseService> serviceList = new ArrayList<>();

    /**
     * Returns this so calls can be chained; the same service added twice is kept and runs twice.
     */
    public PreWarnTaskExecutor addTask(PreWarnBaseService task) {
        serviceList.add(task);

        return this;
    }

    public void executeTask() {
        for (PreWarnBaseService service : serviceList) {
            try {
                service.insert();
            } catch (Exception exp) {
                LOGGER.error("{} insert error", service.getPreWarnType(), exp);
                throw new KDException(exp, BosErrorCode.systemError);
            }
        }
    }
}
