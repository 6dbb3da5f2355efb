/*
 * Reads the trial periods (hrpi_trialperiod) of assignments from the person file: trial start
 * date, expected regular date (preenddate), probation and its unit.
 */
package kd.sdk.hr.hlcm.business.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AssignmentServiceHelper {
    private static final HRBaseServiceHelper TRIAL_PERIOD_HELPER = new HRBaseServiceHelper("hrpi_trialperiod");
    private static final AssignmentServiceHelper INSTANCE = new AssignmentServiceHelper();

    private AssignmentServiceHelper() {
    }

    public static AssignmentServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The trial period of one assignment, or null when it has none.
     */
    public DynamicObject getTrialperiod(long assignmentId) {
        DynamicObject trialperiod = TRIAL_PERIOD_HELPER.loadDynamicObject(new QFilter[]{new QFilter("assignment", "=", assignmentId)});
        return trialperiod == null ? null : withIntProbation(trialperiod);
    }

    /**
     * The trial periods of the assignments; callers group them by assignment_id.
     */
    public DynamicObject[] getTrialperiods(List<Long> assignmentIds) {
        DynamicObject[] trialperiods = TRIAL_PERIOD_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("assignment", "in", assignmentIds)});
        for (DynamicObject trialperiod : trialperiods) {
            withIntProbation(trialperiod);
        }
        return trialperiods;
    }

    /**
     * probation is an integer field: callers read it as an Integer.
     */
    private static DynamicObject withIntProbation(DynamicObject trialperiod) {
        trialperiod.set("probation", trialperiod.getInt("probation"));
        return trialperiod;
    }
}
