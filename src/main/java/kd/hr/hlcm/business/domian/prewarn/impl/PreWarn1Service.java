/*
 * Produces pre-warnings of the EXPIRED type from the contracts returned by
 * ContractRepository.getExpiredUnsignedContract. Contracts whose sign status is "2", "3" or the
 * DISCARD_SIGNED comb key are excluded, on top of the base rules.
 */
package kd.hr.hlcm.business.domian.prewarn.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;

public class PreWarn1Service extends PreWarnBaseService {

    @Override
    public List<String> excludeSignStatus() {
        List<String> signStatus = new ArrayList<>();
        signStatus.add("2");
        signStatus.add("3");
        signStatus.add(ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
        return signStatus;
    }

    public PreWarn1Service() {
        super(PreWarnTypeEnum.EXPIRED);
    }

    @Override
    public DynamicObject[] getPreWarns() {
        return ContractRepository.getInstance().getExpiredUnsignedContract();
    }
}
