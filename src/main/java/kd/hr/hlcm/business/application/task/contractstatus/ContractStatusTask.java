/*
 * Scheduled task that runs the effective-contract and invalid-contract status updates inside a
 * single transaction. After that it fills in missing text history ids on the sign text and
 * contract text tables from the contract template each row points to.
 */
package kd.hr.hlcm.business.application.task.contractstatus;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.setcontractstatus.ContractStatusTaskExecutor;
import kd.hr.hlcm.business.domian.setcontractstatus.impl.EffectContractService;
import kd.hr.hlcm.business.domian.setcontractstatus.impl.InvalidContractService;

public class ContractStatusTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(ContractStatusTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("the.ContractStatusTask.is.going..");
        // Both status services share this transaction; any throwable marks it for rollback and is
        // rethrown, and the handle is always closed.
        TXHandle requiredTx = TX.required();
        try {
            new ContractStatusTaskExecutor().addTask(new EffectContractService())
                    .addTask(new InvalidContractService())
                    .ExecuteTask();
        }catch(Throwable t){
            logger.error(t);
            requiredTx.markRollback();
            throw t;
        } finally {
            requiredTx.close();
        }
        // These run only after the transaction has closed without error and are not part of it, so
        // a later failure here does not undo the status changes.
        refreshTextHis("t_hlcm_signtext");
        refreshTextHis("t_hlcm_contracttext");
    }

    /**
     * Finds rows whose ftexthisid is 0, takes the fvid of the joined template row and writes it
     * into ftexthisid. For example, fentryid 7 linked to a template with fvid 42 gets ftexthisid
     * 42.
     */
    private void refreshTextHis(String table){
        HRBaseServiceHelper signHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        // The route key comes from the contract apply entity, so both text tables are assumed to
        // share its database route.
        String routeKey = signHelper.generateEmptyDynamicObject().getDataEntityType().getDBRouteKey();

        String sql = String.format(Locale.ROOT, "select p.fvid,s.fentryid  from %s s join t_hlcm_contracttemp p on s.ftextid =p.fid  "
                + "where ftexthisid =0", table);
        DBRoute route = DBRoute.of(routeKey);
        DataSet dataSet = DB.queryDataSet("refresh_text_his", route, sql);
        List<Object[]> params = Lists.newArrayListWithCapacity(10);
        try {
            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                params.add(new Object[]{row.getLong("fvid"), row.getLong("fentryid")});
            }
        } finally {
            dataSet.close();
        }
        // With no rows to fix, the batch update is skipped.
        if(params.isEmpty()){
            return;
        }
        // Repeating ftexthisid=0 in the update leaves alone any row that received a value after
        // the select ran.
        String updateSql = String.format(Locale.ROOT,
            "update %s set ftexthisid=? where fentryid=? and ftexthisid=0", table);

        DB.executeBatch(route, updateSql, params);
    }

}
