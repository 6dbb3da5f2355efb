/*
 * Loads l4 into Store, then asks OtherAgreementValidator for the notices on bill 4304. It expects
 * two entries, both at level notice: one for the pending quit bill and one for the pending
 * transfer bill, in that order, each naming its bill number.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.hr.hlcm.common.entity.NoticeEntity;
import standin.Jobs;
import standin.Store;

public class OtherAgreementValidatorTest {
    @Test
    public void everyPendingQuitAndTransferOfTheEmployeeBecomesANotice() throws Exception {
        Store.load(Jobs.data("l4"));
        List<NoticeEntity> notices = OtherAgreementValidator.getInstance().checkPersonInfoTip(Store.load("hlcm_contractapplynew", 4304L));
        assertEquals(Arrays.asList("notice 检测到王五已有进行中的离职事务，单据编号为“LZ-4701”，是否继续？",
                "notice 检测到王五已有进行中的调动事务，单据编号为“DD-4702”，是否继续？"),
                notices.stream().map(n -> n.getLevel() + " " + n.getMessage()).collect(Collectors.toList()));
    }
}
