/*
 * Collects notice-level tips for an apply bill. It runs the cross-bill quit and transfer
 * validators through a ValidatorHolder and turns the combined result into NoticeEntity objects.
 * One shared instance is exposed through getInstance, and it keeps no per-call state.
 */
package kd.hr.hlcm.business.domian.vaildator;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.common.entity.NoticeEntity;

public class OtherAgreementValidator {
    private static final OtherAgreementValidator EMP_AGREEMENT_VALIDATOR =
            new OtherAgreementValidator();

    public static OtherAgreementValidator getInstance() {
        return EMP_AGREEMENT_VALIDATOR;
    }

    List<NoticeEntity> checkPersonInfoTip(DynamicObject applyBill) {
        ArrayList<NoticeEntity> noticeEntities = Lists.newArrayListWithExpectedSize(5);
        noticeEntities.addAll(checkCommonOtherContractTip(applyBill));
        return noticeEntities;
    }

    /**
     * 校验合同和其他协议局部方法
     *
     */
    private List<NoticeEntity> checkCommonOtherContractTip(DynamicObject applyBill) {
        ArrayList<NoticeEntity> noticeEntitys = Lists.newArrayListWithExpectedSize(2);
        ValidatorHolder holder = new ValidatorHolder(applyBill, true);
        ValidatorHolder tipHolder = getCommonValidatorHolderRenewTip(holder);
        Object errorNotice = tipHolder.startValidate();
        if(!HRObjectUtils.isEmpty(errorNotice)){
            // The holder's result is handled as one string of messages joined by semicolons, and
            // each piece becomes its own notice, so "a;b" yields two notices.
            String[] split = errorNotice.toString().split(";");
            for (String errorMssage : split) {
                noticeEntitys.add(
                        new NoticeEntity(NoticeEntity.NoticeLevel.NOTICE.getVal(), errorMssage));
            }
        }
        return noticeEntitys.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Mutates the given holder by adding both validators, and returns the same holder.
     */
    private static ValidatorHolder getCommonValidatorHolderRenewTip(ValidatorHolder holder) {
        holder.addValidator(new IsCrossBillsQuitValidator())
                .addValidator(new IsCrossBillTransfersValidator());
        return holder;
    }



}
