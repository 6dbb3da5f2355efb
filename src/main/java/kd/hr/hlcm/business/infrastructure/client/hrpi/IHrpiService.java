/*
 * Declares lookups of person card fields by assignment id, either in bulk keyed by id or for one
 * id, served by the shared HrpiServiceImpl singleton.
 */
package kd.hr.hlcm.business.infrastructure.client.hrpi;

import java.util.Collection;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.infrastructure.client.hrpi.impl.HrpiServiceImpl;

public interface IHrpiService {


    static IHrpiService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HrpiServiceImpl.class);
    }

    Map<Long, Map<String, Object>> getCardFieldsByAssignmentIds(Collection<Long> assignmentIds);

    Map<String, Object> getCardFieldsByAssignmentId(Long assignmentId);
}
