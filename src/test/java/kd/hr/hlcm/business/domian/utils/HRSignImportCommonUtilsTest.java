/*
 * Tests the import helpers of HRSignImportCommonUtils. getPersonInfoByEmpNumber turns import rows
 * into a map from ErManQueryParam to a resolved PersonInfo, logging repeated rows and leaving out
 * unknown employees. otherCheck validates one row's fields, logs each fault with its sheet and row
 * range, and shares a set of contract numbers across calls. setPersonInfo, setOldContract and
 * setErmanfileInfo copy a resolved person into renew and relieve bills.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class HRSignImportCommonUtilsTest {
    /**
     * Builds one new-contract import row at the given index for an employee number, always at
     * ORG-16 and POS-16, so two rows for the same number share a key.
     */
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
        // Traced fields of E1601: name, assignment 1621, employee 1601, company, org and position
        // versions, card number, probation "3/1" and probation end date.
        assertEquals("赵六 1621 1601 16511 16311 16411 110101199003071233 3/1 2024-05-31",
                person.getEmpName() + " " + person.getAssignmentId() + " " + person.getEmployeeId() + " " + person.getSignedcompanyVid()
                        + " " + person.getAdminOrgVid() + " " + person.getPositionVid() + " " + person.getCardNumber() + " "
                        + person.getProbationperiod() + "/" + person.getProbationperiodUnit() + " "
                        + new SimpleDateFormat("yyyy-MM-dd").format(person.getProbationendDate()));
        // Only the repeat is logged, as S1[4-4] from the row's start and end index; the unknown
        // employee adds no log line.
        assertEquals(Collections.singletonList("impt: row log S1[4-4]: 存在重复数据，请调整。"),
                Recorder.lines().stream().filter(line -> line.startsWith("impt")).collect(Collectors.toList()));
    }

    @Test
    public void eachRowOfAnEmployeeWithTwoRelationsGetsTheAssignmentOfItsOwnOrganizationAndPosition() throws Exception {
        JSONObject data = Jobs.data("l16");
        // Adds a second, non-primary relation for E1601 at ORG-17 and POS-17 with its own
        // assignment 1622, so one employee now has two assignments.
        data.getJSONArray("hrpi_assignment").add(JSON.parseObject("{id:1622,employee:{id:1601},company:{id:1651},org:{id:1662}}"));
        data.getJSONArray("hrpi_empposorgrel").add(JSON.parseObject("{id:1612,employee:{id:1601,empnumber:'E1601',name:'赵六'},"
                + "assignment:{id:1622},company:{id:1651},adminorg:{id:1632,number:'ORG-17'},position:{id:1642,number:'POS-17'},"
                + "postype:{id:1010},isprimary:'0',iscurrentdata:'1',startdate:'2024-06-01'}"));
        @SuppressWarnings("unchecked")
        Map<ErManQueryParam, PersonInfo> found = (Map<ErManQueryParam, PersonInfo>) Host.start(data, "call",
                HRSignImportCommonUtils.class.getName(), "getPersonInfoByEmpNumber",
                "[" + row(3, "E1601") + "," + row(4, "E1601").replace("-16\"", "-17\"") + "]", "{}");
        assertEquals("[ORG-16 1621, ORG-17 1622]", found.entrySet().stream()
                .map(e -> e.getKey().getDepartmentNumber() + " " + e.getValue().getAssignmentId()).sorted().collect(Collectors.toList()).toString());
    }

    /**
     * Parses a row of the given entity into ImportBillData. The fields are written in fastjson's
     * loose form, such as "period:3.5".
     */
    private static ImportBillData bill(String entity, int index, String fields) {
        return JSON.parseObject("{\"mainEntityId\":\"" + entity + "\",\"sheetName\":\"S1\",\"startIndex\":" + index + ",\"endIndex\":" + index
                + ",\"data\":{\"" + entity + "\":{" + fields + "}}}", ImportBillData.class);
    }

    @Test
    public void rowChecksLogEachFaultNumberRepeatsAfterFirstUseAndEndBillsSkipNumberChecks() {
        Recorder.clear();
        // Contract numbers are added to this set as rows use them, so HT1 passes on row 3 and
        // counts as a repeat on row 4.
        Set<String> numbers = new HashSet<>();
        ImportLog log = new ImportLog();
        String apply = "hlcm_contractapplynew";
        // Row 3 is expected to log nothing: HT1 is used for the first time and 3.5 is within range
        // with one decimal.
        HRSignImportCommonUtils.otherCheck(bill(apply, 3, "contractnumber:'HT1',period:3.5"), log, false, numbers);
        // Row 4 gathers five faults in this order: both position and job, a card number without a
        // type, the repeated HT1, a period of 3.25 with two decimals, and T1 repeated once.
        HRSignImportCommonUtils.otherCheck(bill(apply, 4, "contractnumber:'HT1',positionmodel:{number:'P'},job:{number:'J'},cardnumber:'X',"
                + "period:3.25,entryentity:[{contracttemplate:{number:'T1'}},{contracttemplate:{number:'T2'}},{},{contracttemplate:{number:'T1'}}]"),
                log, false, numbers);
        // Row 5 has a card type without a number, no contract number while no coding rule is set,
        // and a negative period.
        HRSignImportCommonUtils.otherCheck(bill(apply, 5, "cardtype:{number:'1010'},period:-0.5"), log, false, numbers);
        // The end bill on row 6 logs nothing, though its period is negative and it has no contract
        // number.
        HRSignImportCommonUtils.otherCheck(bill("hlcm_contractapplyend", 6, "period:-1"), log, false, numbers);
        ImportBillData ruled = bill(apply, 7, "");
        // With the third argument true, the empty row gets a contract number written into its data
        // instead of the missing-number fault.
        HRSignImportCommonUtils.otherCheck(ruled, log, true, numbers);
        String card = "请检查证件类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。";
        String period = "合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。";
        assertEquals(Arrays.asList("impt: row log S1[4-4]: 岗位编码、职位编码只能填写一个。", "impt: row log S1[4-4]: " + card,
                "impt: row log S1[4-4]: 同一合同模板下，存在相同合同编号“HT1”，请修改。", "impt: row log S1[4-4]: " + period,
                "impt: row log S1[4-4]: 该员工存在多份合同签署模板编码重复（模板编码：T1），请修改。", "impt: row log S1[5-5]: " + card,
                "impt: row log S1[5-5]: 系统无设置自动编码规则，合同编号为必录字段。", "impt: row log S1[5-5]: " + period), Recorder.lines());
        assertEquals("LDHT-20020231-00001", ruled.getData().getJSONObject(apply).get("contractnumber"));
    }

    @Test
    public void resolvedPersonFillsRenewAndRelieveBillsWithTheirOldContracts() throws Exception {
        @SuppressWarnings("unchecked")
        PersonInfo person = ((Map<ErManQueryParam, PersonInfo>) Jobs.run("l16", "call", HRSignImportCommonUtils.class.getName(),
                "getPersonInfoByEmpNumber", "[" + row(3, "E1601") + "]", "{}")).values().iterator().next();
        // A renew bill with businesstype "2" and a card number already set. The expected line
        // shows that number kept, while card type 1010, old contract 16801 and renew count 3 come
        // from the person.
        DynamicObject renew = Store.create("hlcm_contractapplyrenew");
        renew.set("businesstype", "2");
        renew.set("cardnumber", "IMPORTED");
        HRSignImportCommonUtils.setPersonInfo(renew, person, null);
        HRSignImportCommonUtils.setOldContract(renew, person);
        // The person map is built from a single-entry map keyed by null, which is all
        // setErmanfileInfo needs here.
        HRSignImportCommonUtils.setErmanfileInfo(renew, HRSignImportCommonUtils.getPersonInfoMap(Collections.singletonMap(null, person)));
        assertEquals("IMPORTED 1010 3 16311 1601 1699 16801 3 1621 1661", renew.getString("cardnumber") + " " + renew.get("cardtype_id")
                + " " + renew.get("probationperiod") + " " + renew.get("departmenthis_id") + " " + renew.get("employee_id") + " "
                + renew.get("ermanperorg_id") + " " + renew.get("oldcontract_id") + " " + renew.get("renewcount") + " "
                + renew.get("assignment_id") + " " + renew.get("assignment.org.id"));
        // For the relieve bill, the card number YG16 and old contract 16803 differ from the renew
        // bill's, so both setters look at the bill's entity.
        DynamicObject relieve = Store.create("hlcm_empprotocolrelieve");
        HRSignImportCommonUtils.setPersonInfo(relieve, person, null);
        HRSignImportCommonUtils.setOldContract(relieve, person);
        assertEquals("YG16 16803 16511", relieve.getString("cardnumber") + " " + relieve.get("oldcontract_id") + " "
                + relieve.get("actualsigncompanyhisdata_id"));
    }
}
