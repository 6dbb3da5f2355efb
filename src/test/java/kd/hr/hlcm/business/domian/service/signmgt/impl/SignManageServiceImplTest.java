/*
 * Drives the signing-management service through a bill's life on the l1 and l2 data. The steps are
 * begin sign, employee confirmation and signing, company signing with its notify callback, and
 * archiving. Cancel, abandon, invalidate, urge, failure, repeated-callback and multi-task paths
 * are covered too. Each call runs either on the stored data or, through Host, on a copy the test
 * edited first. Read helpers pull bill and entry status fields, activity process status, e-sign
 * server method names and generated Word text back out. Statuses are joined into one string, so
 * one assertion checks several fields.
 */
package kd.hr.hlcm.business.domian.service.signmgt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import standin.Host;
import standin.Jobs;
import standin.Recorder;

public class SignManageServiceImplTest {
    private static final String SERVICE = ISignManageService.class.getName();

    private static Object call(String... methodAndArgs) throws Exception {
        return Jobs.run("l1", "call", SERVICE, methodAndArgs);
    }

    /**
     * Runs the same call on data the test altered first, such as a bill with another activity,
     * task status or template.
     */
    private static Object call(JSONObject data, String... methodAndArgs) throws Exception {
        return Host.start(data, "call", SERVICE, methodAndArgs);
    }

    /**
     * Reads the first row with that id, and get(0) throws if the row is not there.
     */
    private static DynamicObject row(String entity, long id) {
        return Jobs.rows(entity, new QFilter("id", "=", id)).get(0);
    }

    private static DynamicObject bill(long id) {
        return row("hlcm_contractapplybase", id);
    }

    /**
     * Reads a field of the bill's first entry row only. Bill 106 has more than one entry, so its
     * other entries are read with row().
     */
    private static String entry(long billId, String field) {
        return bill(billId).getDynamicObjectCollection("entryentity").get(0).getString(field);
    }

    private static String activity(long id) {
        return row("hlcm_activity", id).getString("processstatus");
    }

    /** The e-signing server's methods that were called, in order. */
    private static List<String> esign() {
        String prefix = "hrcs: IHRCSEContractService.";
        // Keeps only the recorder lines of the e-contract service and cuts each one to its method
        // name. For example, "hrcs: IHRCSEContractService.signNew[...]" becomes "signNew".
        return Recorder.lines().stream().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length(), line.indexOf('['))).collect(Collectors.toList());
    }

    /**
     * Finds a row by id in a data copy so the test can change it before calling. get() throws if
     * no row has that id.
     */
    private static JSONObject dataRow(JSONObject data, String entity, long id) {
        return data.getJSONArray(entity).stream().map(JSONObject.class::cast)
                .filter(row -> row.getLongValue("id") == id).findFirst().get();
    }

    /**
     * Returns the plain text of a generated .docx and closes the document when done.
     */
    private static String text(String path) throws Exception {
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(path))) {
            return new XWPFWordExtractor(document).getText();
        }
    }

    @Test
    public void billsWalkFromBeginSignThroughBothSignaturesToArchive() throws Exception {
        // Begin sign on bill 101 must set bill status G and sign status 1, fill in the probation
        // fields, write the pre-sign document and set activity 6001 to 3.
        call("beginSignHandler", "@hlcm_contractapplybase:101", "null", "false");
        assertEquals("G1", bill(101).getString("billstatus") + bill(101).getString("signstatus"));
        // 2027-01-14 is two weeks counted inclusively from the term start 2027-01-01, shown as
        // unit 2周 and code 2.
        assertEquals("2027-01-14 2周 2", String.format("%tF ", bill(101).getDate("probationenddate")) + bill(101).getString("probationperiodunit")
                + " " + bill(101).getString("probationunit"));
        // The generated document must hold the contract term 2027-01-01 to 2029-12-31.
        assertTrue(text(entry(101, "presigndocurl")).contains("期限：2027-01-01 至 2029-12-31"));
        assertEquals("3", activity(6001));
        // Employee confirmation on 102 must store the phone with the +86- prefix, generate a
        // document starting with the contract number, and consent task 5002.
        call("empInfoConfirm", "102", "@hlcm_contractapplybase:102");
        assertEquals("+86-13800000001", bill(102).getString("empphone"));
        assertTrue(text(entry(102, "presigndocurl")).startsWith("劳动合同 HT-102"));
        assertTrue(Recorder.lines().contains("hrcs: IHRCSActivityService.consentTask[5002, ]"));
        // Employee batch sign on 103 must call only toSign on the e-sign server and set activity
        // 6003 to 2.
        call("empBatchSign", "@view", "@hlcm_contractapplybase:103");
        assertEquals(Collections.singletonList("toSign"), esign());
        assertEquals("2", activity(6003));
        // The employee-signed callback must fetch the file with getPrevAndDownNew, set sign status
        // and employee sign status to 2, and move activity 6003 to 3.
        call("empSignComplete", "@hlcm_contractapplybase:103");
        assertEquals(Collections.singletonList("getPrevAndDownNew"), esign());
        assertEquals("22", bill(103).getString("signstatus") + bill(103).getString("empsignstatus"));
        assertEquals("3", activity(6003));
        // Company sign on 104 must call only signNew.
        call("companySignHandler", "@hlcm_contractapplybase:104");
        assertEquals(Collections.singletonList("signNew"), esign());
        // The notify callback is keyed by the text HT-104-9104 instead of a bill reference. It
        // must set sign status 3 and company status 2, and attach the file under the
        // companysignnotify panel.
        call("companySignNotify", "HT-104-9104");
        assertEquals("32", bill(104).getString("signstatus") + bill(104).getString("compsignstatus"));
        assertEquals("companysignnotify", Jobs.rows("bos_attachment", new QFilter("finterid", "=", "104")).get(0).getString("fattachmentpanel"));
        // Archiving must leave handle status 4, business status 7 and bill status C.
        call("confirmArchiveHandler", "@hlcm_contractapplybase:104");
        assertEquals("47C", bill(104).getString("handlestatus") + bill(104).getString("businessstatus") + bill(104).getString("billstatus"));
        // Completing sign on 105 must set handle status 4 and copy the signed date into the actual
        // sign date.
        call("completeSignHandler", "@hlcm_contractapplybase:105", "null");
        assertEquals("4", bill(105).getString("handlestatus"));
        assertEquals(bill(105).getDate("signeddate"), bill(105).getDate("actualsigndate"));
    }

    @Test
    public void signingIsCancelledAbandonedInvalidatedAndUrged() throws Exception {
        // Cancelling 103 must call cancelNew with a key ending in HT-103-9103, and cancelling 105
        // must make no e-sign call at all.
        call("cancel", "@hlcm_contractapplybase:103");
        assertTrue(Recorder.lines().get(0).startsWith("hrcs: IHRCSEContractService.cancelNew[") && Recorder.lines().get(0).endsWith("HT-103-9103]"));
        call("cancel", "@hlcm_contractapplybase:105");
        assertEquals(Collections.emptyList(), esign());
        // Abandoning 202 and 203 with reason "1" and 901 must record a single terminate operation
        // on hlcm_contractapplyhandle 103 and 104, and nothing else.
        call("abandonSignProcess", "[202,203]", "[\"1\"]", "901");
        assertEquals(Collections.singletonList("Operation: terminate hlcm_contractapplyhandle [103, 104]: done"), Recorder.lines());
        // Invalidating with the view, 1201 and 701 must call abolish and then open a generated
        // document.
        call("invalidateContract", "@view", "1201", "701");
        assertEquals(Collections.singletonList("abolish"), esign());
        // Takes the document path from the last recorded "form: openUrl " line and checks that it
        // holds contract number HT-090.
        String file = Recorder.lines().get(Recorder.lines().size() - 1).substring("form: openUrl ".length());
        assertTrue(text(file).contains("合同编号：HT-090"));
        // Urging 103 must send the reminder template hlcm_empsigncontract_reminder to user 2.
        call("urgeSignMessage", "[103]");
        assertTrue(Recorder.lines().stream().anyMatch(line -> line.contains("template=hlcm_empsigncontract_reminder") && line.contains("users=[2]")));
    }

    @Test
    public void beginSignWaitsForConfirmationAndLeavesLaunchedTasksAlone() throws Exception {
        JSONObject data = Jobs.data("l1");
        // Points bill 102's activity instance at activity 1001. Begin sign then keeps status G,
        // but sets no sign status and writes no document.
        dataRow(data, "hlcm_contractapplybase", 102).getJSONObject("activityins").put("activity", JSON.parseObject("{\"id\":1001}"));
        call(data, "beginSignHandler", "@hlcm_contractapplybase:102", "null", "false");
        assertEquals("G", bill(102).getString("billstatus"));
        assertEquals("", bill(102).getString("signstatus") + entry(102, "presigndocurl"));
        data = Jobs.data("l1");
        // With the task already COMPLETED, begin sign on 101 leaves bill status B and writes no
        // document, but still sends the sign SMS.
        dataRow(data, "hlcm_contractapplybase", 101).getJSONObject("activityins").put("taskstatus", "COMPLETED");
        call(data, "beginSignHandler", "@hlcm_contractapplybase:101", "null", "false");
        assertEquals("B", bill(101).getString("billstatus"));
        assertEquals("", entry(101, "presigndocurl"));
        assertTrue(Recorder.lines().stream().anyMatch(line -> line.contains("template=hlcm_empsigncontract_sms")));
    }

    @Test
    public void signStatusesFollowTheETemplateSignTypeAndTheSignModeSetting() throws Exception {
        JSONObject data = Jobs.data("l1");
        // Uses e-template 801 with sign type 2, and stores the sign-mode setting merge_task with
        // spaces around it.
        data.put("hrcs_econtemplate", JSON.parseArray("[{\"id\":801,\"signtype\":\"2\"}]"));
        data.put("hpfs_devconfig", JSON.parseArray("[{\"businesskey\":\"hlcm_sign_mode\",\"businessvalue\":\" merge_task \"}]"));
        dataRow(data, "hlcm_contractapplybase", 101).put("contractemplate", JSON.parseObject("{\"id\":701}"));
        call(data, "beginSignHandler", "@hlcm_contractapplybase:101", "null", "false");
        // Sign mode must be 3, the employee side must be 1 and the company side must be 4, on both
        // the bill and its entry.
        assertEquals(Arrays.asList("3", "1", "4", "1", "4"), Arrays.asList(bill(101).getString("signmode"), bill(101).getString("empsignstatus"),
                bill(101).getString("compsignstatus"), entry(101, "entryempsignstatus"), entry(101, "entrycompsignstatus")));
    }

    @Test
    public void onlyTheSignersOwnBillIsLoaded() throws Exception {
        // Bill 102 belongs to the current signer and loads.
        assertEquals(102L, ((DynamicObject) call("loadCurUserSignBill", "102")).getLong("id"));
        for (String id : new String[]{"103", ""}) {
            try {
                call("loadCurUserSignBill", id);
                fail();
            } catch (InvocationTargetException e) {
                // Reflection wraps the service exception, so the message is read from the cause.
                // Bill 103 gives "contract bill not found" and an empty id gives "parameter
                // error".
                assertEquals(id.isEmpty() ? "参数错误" : "未找到合同单据。", e.getCause().getMessage());
            }
        }
    }

    @Test
    public void repeatedOrCancelledSignCallbacksChangeNothing() throws Exception {
        JSONObject data = Jobs.data("l1");
        // Marks 103's entry as done and gives 104 business type 4, so each callback below must be
        // ignored.
        dataRow(data, "hlcm_contractapplybase", 103).getJSONArray("entryentity").getJSONObject(0).put("isdone", true);
        dataRow(data, "hlcm_contractapplybase", 104).put("businesstype", "4");
        call(data, "empSignComplete", "@hlcm_contractapplybase:103");
        assertEquals(Collections.emptyList(), Recorder.lines());
        // Neither callback records anything, and each bill's status and activity status stay at 1.
        assertEquals("11", bill(103).getString("signstatus") + activity(6003));
        call(data, "companySignNotify", "HT-104-9104");
        assertEquals(Collections.emptyList(), Recorder.lines());
        assertEquals("11", bill(104).getString("compsignstatus") + activity(6004));
    }

    @Test
    public void signFailureMarksTheSignerOfTheCurrentStepAndItsActivity() throws Exception {
        // A failure on 104 must set the company side to 3 on both the bill and the entry, and
        // activity 6004 to 4. The employee entry status stays empty.
        call("signFailNotifyHandler", "@hlcm_contractapplybase:104");
        assertEquals("334", bill(104).getString("compsignstatus") + entry(104, "entrycompsignstatus") + activity(6004));
        assertEquals("", entry(104, "entryempsignstatus"));
        call("signFailNotifyHandler", "@hlcm_contractapplybase:103");
        // A failure on 103 marks the employee side 3 instead.
        assertEquals("33", bill(103).getString("empsignstatus") + entry(103, "entryempsignstatus"));
    }

    @Test
    public void multiTaskModeSignsAndMarksEachContractAndClosesTheStepWhenNoneIsLeft() throws Exception {
        // Signing entry 9116 of bill 106 marks it done. With 9106 still open, the bill, activity
        // 6006 and entry 9106 stay at 1, and only the confidentiality-agreement file is attached.
        call("empSignCompleteMulTaskMode", "@hlcm_contractapplybase:106", "HT-106-9116");
        assertTrue(row("hlcm_contractapplyentry", 9116).getBoolean("isdone"));
        assertEquals("1111", bill(106).getString("signstatus") + bill(106).getString("empsignstatus") + activity(6006)
                + row("hlcm_contractapplyentry", 9106).getString("entryempsignstatus"));
        assertEquals("赵七-BM-106-保密协议.pdf", Jobs.rows("bos_attachment", new QFilter("fattachmentpanel", "=", "empsignnotify")).get(0).getString("fattachmentname"));
        JSONObject data = Jobs.data("l1");
        // Setting the other entry's employee status to 4 leaves 9106 as the last one to sign.
        data.getJSONArray("hlcm_contractapplyentry").getJSONObject(1).put("entryempsignstatus", "4");
        call(data, "empSignCompleteMulTaskMode", "@hlcm_contractapplybase:106", "HT-106-9106");
        // After 9106 is signed, the bill must show 2 and 2 and activity 6006 must show 3. The
        // labour-contract file is attached and task 5006 is consented.
        assertEquals("223", bill(106).getString("signstatus") + bill(106).getString("empsignstatus") + activity(6006));
        assertEquals("赵七-HT-106-劳动合同.pdf", Jobs.rows("bos_attachment", new QFilter("fattachmentpanel", "=", "empsignnotify")).get(0).getString("fattachmentname"));
        assertTrue(Recorder.lines().contains("hrcs: IHRCSActivityService.consentTask[5006, ]"));
        data = Jobs.data("l1");
        // With the company statuses 2 and 3 on the two entries, company sign must send only the
        // entry ending HT-106-9116 to signNew.
        dataRow(data, "hlcm_contractapplybase", 106).getJSONArray("entryentity").getJSONObject(0).put("entrycompsignstatus", "2");
        dataRow(data, "hlcm_contractapplybase", 106).getJSONArray("entryentity").getJSONObject(1).put("entrycompsignstatus", "3");
        call(data, "companySignHandler", "@hlcm_contractapplybase:106");
        assertEquals(Collections.singletonList("signNew"), esign());
        assertTrue(Recorder.lines().get(0).endsWith(", HT-106-9116]"));
        // The multi-task company notify returns an empty string. It sets entry 9116 to 2 while the
        // bill stays at 1.
        assertEquals("", call("companySignNotifyMulTaskMode", "@hlcm_contractapplybase:106", "HT-106-9116"));
        assertEquals("21", row("hlcm_contractapplyentry", 9116).getString("entrycompsignstatus") + bill(106).getString("compsignstatus"));
        // A multi-task failure on 9106 with code 4 sets that entry and the bill to 3, and activity
        // 6006 to 4.
        call("signFailNotifyHandlerMulTaskMode", "@hlcm_contractapplybase:106", "HT-106-9106", "4");
        assertEquals("334", row("hlcm_contractapplyentry", 9106).getString("entrycompsignstatus") + bill(106).getString("compsignstatus") + activity(6006));
    }

    @Test
    public void keywordsWithSeveralValuesAreReportedPerBillOnlyForTemplatesWithAFile() throws Exception {
        JSONObject data = Jobs.data("l2");
        // Adds a ${no} keyword mapped to the entry contract number, a field that has several
        // values on bill 121.
        data.getJSONArray("hrcs_keywordmapping").getJSONObject(0).getJSONArray("entryentity")
                .add(JSON.parseObject("{\"wordfield\":\"${no}\",\"entityfield\":\"entryentity.entrycontractnumber\"}"));
        // While attachment 1731 is on another panel, no bill is reported. After it moves to
        // attachmentpanelap, bill 121 gets the message that ${no} in template 劳动合同 cannot match a
        // unique value.
        assertEquals(Collections.emptyMap(), call(data, "validateMuchValueBatch", "[\"@hlcm_contractapplybase:121\"]"));
        dataRow(data, "bos_attachment", 1731).put("fattachmentpanel", "attachmentpanelap");
        assertEquals(Collections.singletonMap(121L, "检测到合同签署模板“劳动合同”中配置的变量字段“${no}”无法匹配到唯一的字段值，请联系合同模板管理员重新配置模板字段。"),
                call(data, "validateMuchValueBatch", "[\"@hlcm_contractapplybase:121\"]"));
    }

    @Test
    public void generatedContractHoldsTheBillsValuesInPlaceOfTheKeywords() throws Exception {
        // Generating for bill 121 and entry 9121 must write a .docx in a folder named 9121. The
        // file name joins the employee name, the contract number and the template name.
        String path = (String) Jobs.run("l2", "call", SERVICE, "replaceKeywordGenContract", "@hlcm_contractapplybase:121",
                "@hlcm_contractapplyentry:9121", "true", "false");
        assertTrue(path.endsWith("/9121/赵六-HT-121-劳动合同.docx"));
        // The text must begin with the contract number, the second party and the term, each on its
        // own line.
        assertTrue(text(path).startsWith("劳动合同 HT-121\n乙方：赵六\n期限：2027-01-01 至 2029-12-31\n"));
        // After batch generation for 121, the recorder must show exactly two file writes.
        Jobs.run("l2", "call", SERVICE, "batchReplaceKeywordGenContract", "[\"@hlcm_contractapplybase:121\"]", "false");
        assertEquals(2, Recorder.lines().stream().filter(line -> line.startsWith("FileService: wrote")).count());
    }
}
