/*
 * Looks up person data through remote HR services. getPersonIdByUserId maps a user id to an
 * employee id through the hrpi employee service. getLatestErManFileInfo turns an employee id into
 * the assignment id and org id of the employee's latest primary position relation. One eagerly
 * built instance is shared through getInstance.
 */
package kd.hr.hlcm.business.infrastructure.client;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.CommonRepository;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class PersonService {

    private static final Log logger = LogFactory.getLog(PersonService.class);

    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static final PersonService PERSON_SERVICE = new PersonService();

    private PersonService() {
    }

    public static PersonService  getInstance(){
        return PERSON_SERVICE;
    }

    /**
     * 根据人员userId获得人员，查询失败或无数据时返回 0
     */
    public Long getPersonIdByUserId(Long userId) {
        logger.info("userId:{}",userId);
        // The user id is wrapped in a one-element list because the remote method takes a batch,
        // and the reply is cast to HrApiResponse.
        HrApiResponse response = (HrApiResponse) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIEmployeeService", "queryEmployeeByUserIds",
                        new Object[]{Collections.singletonList(userId), null, "1"});
        // Any code other than the string 200, and a null data map below, yields 0 instead of an
        // exception.
        if (!"200".equals(response.getCode())) {
            return 0L;
        }
        Map<String, Object> data = (Map<String, Object>) response.getData();
        if (data == null) {
            return 0L;
        } else {
            // The employee entry must already be a Long, or the cast fails.
            Long employeeId = (Long) data.get("employee");
            logger.info("PersonService.getPersonIdByUserId employeeId:{}",employeeId);
            return employeeId;
        }
    }

    /**
     * 获取该人员最新的主任职经历对应的任职信息，返回任职ID和组织ID
     */
    public Optional<Pair<Long, Long>> getLatestErManFileInfo(Long employeeId, Long posTypeId) {
        logger.info("getLatestErManFileInfo param employeeId|{},posTypeId|{}", employeeId, posTypeId);
        try {
            // No primary relation for the employee gives an empty Optional; posTypeId is only
            // logged and plays no part in the lookup.
            DynamicObject empposorgrel = ContractFileHelper.loadLastPrimaryEmpPosOrgRelByEmployee(employeeId);
            if (Objects.isNull(empposorgrel)) {
                return Optional.empty();
            }
            DynamicObject assignment = CommonRepository.queryById("hrpi_assignment", "", empposorgrel.getLong("assignment_id"));
            // Left is the assignment id, right is its org_id.
            ImmutablePair<Long, Long> erManFileInfoPair = ImmutablePair.of(assignment.getLong("id"), assignment.getLong("org_id"));
            logger.info("getLatestErManFileInfo response erManFileInfoPair|{}", erManFileInfoPair);
            return Optional.of(erManFileInfoPair);
        } catch (Exception exp) {
            logger.error("getLatestErManFileInfo error", exp);
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }

}
