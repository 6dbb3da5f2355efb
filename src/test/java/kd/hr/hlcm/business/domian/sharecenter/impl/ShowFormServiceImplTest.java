/*
 * Checks the share-center form service for the electronic check list. preValidate answers an
 * operation with a show type and message, runs some operations at once, or returns a page to open.
 * validCallBack runs the confirmed keys, checks list permission, and reports a message or a result
 * page. The helpers run a method on the l5 data with JSON text, then read showType and msg, or the
 * FormShowParameter under showParameter.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.sharecenter.ShowFormService;
import standin.Jobs;
import standin.Store;

public class ShowFormServiceImplTest {
    /**
     * JSON fragment naming the check list, spliced into each request body.
     */
    private static final String LIST = "\"billFormId\":\"hlcm_electric_checklist\"";

    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String method, String info) throws Exception {
        return (Map<String, Object>) Jobs.run("l5", "call", ShowFormService.class.getName(), method, info);
    }

    /**
     * Flattens a reply to "showType msg" for comparing plain answers.
     */
    private static String run(String method, String info) throws Exception {
        Map<String, Object> result = call(method, info);
        return result.get("showType") + " " + result.get("msg");
    }

    /**
     * Reads the page to open, for answers that carry one instead of a message.
     */
    private static FormShowParameter page(String method, String info) throws Exception {
        return (FormShowParameter) call(method, info).get("showParameter");
    }

    @Test
    public void preValidateAnswersUnknownKeysEmptyAndSingleSelectionsWithoutTheConfirmPage() throws Exception {
        // The unknown key save gives 11, and archive with nothing selected gives 11 asking for a
        // selection. A single submit gives 13 and archive of 5501 gives a confirmation naming the
        // signer. The unknown bill 5599 gives 12.
        assertEquals("11 do not need preValid", run("preValidate", "{\"operateKey\":\"save\"," + LIST + ",\"selectedKeys\":[5501]}"));
        assertEquals("11 请先选择需要归档的单据。", run("preValidate", "{\"operateKey\":\"archive\"," + LIST + ",\"selectedKeys\":[]}"));
        assertEquals("13 single submit need not valid", run("preValidate", "{\"operateKey\":\"submit\"," + LIST + ",\"selectedKeys\":[5501]}"));
        assertEquals("30 确认归档后，Wang Fang签署的合同将自动归档，确定继续吗？",
                run("preValidate", "{\"operateKey\":\"archive\"," + LIST + ",\"selectedKeys\":[5501]}"));
        assertEquals("12 hlcm.prevalid.fail", run("preValidate", "{\"operateKey\":\"archive\"," + LIST + ",\"selectedKeys\":[5599]}"));
    }

    @Test
    public void validCallBackNeedsTheListPermissionAndRunsOneKeyAlone() throws Exception {
        String one = "{\"operateKey\":\"archive\"," + LIST + ",\"passValidateKeys\":[5501]}";
        // One passed key runs alone and reports archive succeeded.
        assertEquals("10 归档成功。", run("validCallBack", one));
        Store.delete("perm_userperm", new QFilter("id", "=", 2101L));
        // With permission row 2101 deleted, the same request is refused with the missing
        // archive-permission message.
        Map<String, Object> refused = new ShowFormServiceImpl().validCallBack(JSON.parseObject(one));
        assertEquals("无“电子签署-审核归档”的“归档”权限，请联系管理员。", refused.get("msg"));
    }

    @Test
    public void preValidateRunsConsentAtOnceAndOpensTheStopAttachmentAndConfirmPages() throws Exception {
        // Consent runs at once. 5501 succeeds, while 5599 returns 40 with the failed key and an
        // unsuccessful OperationResult.
        assertEquals("10 操作成功。", run("preValidate", "{\"operateKey\":\"consent\"," + LIST + ",\"selectedKeys\":[5501]}"));
        Map<String, Object> failed = call("preValidate", "{\"operateKey\":\"consent\"," + LIST + ",\"selectedKeys\":[5599]}");
        assertEquals("40 [5599] false", failed.get("showType") + " " + failed.get("passValidateKeys") + " "
                + ((OperationResult) failed.get("operationResult")).isSuccess());
        String stop = "{\"operateKey\":\"terminate\"," + LIST + ",\"selectedKeys\":";
        // Terminate accepts exactly one bill, so two bills or none give 11. 5502 gives 12 because
        // of its activity state. 5501 opens hlcm_stopsign with id 5401 and activity 5501.
        assertEquals("11 每次只能终止一个流程，请选择需要终止流程的单据。", run("preValidate", stop + "[5501,5502]}"));
        assertEquals("11 请先选择需要终止流程的单据。", run("preValidate", stop + "[]}"));
        assertTrue(run("preValidate", stop + "[5502]}").startsWith("12 检测到当前单据的活动状态为"));
        FormShowParameter page = page("preValidate", stop + "[5501]}");
        assertEquals("hlcm_stopsign 5401 5501", page.getFormId() + " " + page.getCustomParam("id") + " " + page.getCustomParam("activity"));
        // compsign with sourcesscdetail set opens the paper-sign attachment page for 5401.
        page = page("preValidate", "{\"operateKey\":\"compsign\"," + LIST + ",\"selectedKeys\":[5501],\"sourcesscdetail\":true}");
        assertEquals("hlcm_papersign_attach 5401", page.getFormId() + " " + page.getCustomParam("id"));
        // Archiving two bills opens hlcm_mulselectconfirm with sum label 2, the archive key and
        // two export rows.
        page = page("preValidate", "{\"operateKey\":\"archive\"," + LIST + ",\"selectedKeys\":[5501,5502]}");
        assertEquals("hlcm_mulselectconfirm 2 archive 2", page.getFormId() + " " + page.getCustomParam("sumlabel") + " "
                + page.getCustomParam("donothing_confirm") + " " + ((List<?>) page.getCustomParam("exportDataList")).size());
    }

    @Test
    public void validCallBackReportsAFailedKeyAndCountsBatchesOnTheResultPage() throws Exception {
        String keys = "{\"operateKey\":\"archive\"," + LIST + ",\"passValidateKeys\":";
        // A single failing key 5599 answers with 12.
        assertTrue(run("validCallBack", keys + "[5599]}").startsWith("12 "));
        // Two good keys open hlcm_result with 2 successes. Pairing 5501 with 5599 reports 0
        // successes and 2 failures, so one failing key fails the whole batch.
        FormShowParameter page = page("validCallBack", keys + "[5501,5502]}");
        assertEquals("hlcm_result 2 0", page.getFormId() + " " + page.getCustomParam("successperson") + " " + page.getCustomParam("failperson"));
        page = page("validCallBack", keys + "[5501,5599]}");
        assertEquals("0 2", page.getCustomParam("successperson") + " " + page.getCustomParam("failperson"));
    }
}
