package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import standin.Jobs;
import standin.Recorder;

public class HRSignImportCommonUtilsTest {
    private static String row(int index, String empNumber) {
        return "{\"mainEntityId\":\"hlcm_contractapplynew\",\"sheetName\":\"S1\",\"startIndex\":" + index + ",\"endIndex\":" + index
                + ",\"data\":{\"hlcm_contractapplynew\":{\"employee\":{\"empnumber\":\"" + empNumber + "\"},"
                + "\"orgmodel\":{\"number\":\"ORG-16\"},\"positionmodel\":{\"number\":\"POS-16\"}}}}";
    }

    @Test
    public void storedPersonIsResolvedRepeatedRowIsLoggedUnknownEmployeeIsLeftOut() throws Exception {
        @SuppressWarnings("unchecked")
        Map<ErManQueryParam, PersonInfo> found = (Map<ErManQueryParam, PersonInfo>) Jobs.run("l16", "call",
                HRSignImportCommonUtils.class.getName(), "getPersonInfoByEmpNumber",
                "[" + row(3, "E1601") + "," + row(4, "E1601") + "," + row(5, "E9999") + "]", "{}");
        assertEquals(Collections.singleton(new ErManQueryParam("E1601", "ORG-16", "POS-16", null)), found.keySet());
        PersonInfo person = found.values().iterator().next();
        assertEquals("赵六 1621 1601 16511 16311 16411 110101199003071233 3/1 2024-05-31",
                person.getEmpName() + " " + person.getAssignmentId() + " " + person.getEmployeeId() + " " + person.getSignedcompanyVid()
                        + " " + person.getAdminOrgVid() + " " + person.getPositionVid() + " " + person.getCardNumber() + " "
                        + person.getProbationperiod() + "/" + person.getProbationperiodUnit() + " "
                        + new SimpleDateFormat("yyyy-MM-dd").format(person.getProbationendDate()));
        assertEquals(Collections.singletonList("impt: row log S1[4-4]: 存在重复数据，请调整。"),
                Recorder.lines().stream().filter(line -> line.startsWith("impt")).collect(Collectors.toList()));
    }
}
