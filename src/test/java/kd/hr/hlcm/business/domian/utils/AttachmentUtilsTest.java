package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Jobs;

public class AttachmentUtilsTest {
    @Test
    public void signAttachmentsGoToTheCurrentContractOfEachBillItsOldContractAndItsOtherAgreement() throws Exception {
        // the new bill finds its contract by number (an older version of it gets nothing), the cancel bill its old contract by id;
        // both also copy once to the other agreement of their entry
        JSONObject data = Jobs.data("l1-attach");
        data.getJSONArray("hlcm_contractapplycancel").getJSONObject(0).fluentPut("issignother", true)
                .put("entryentity", data.getJSONArray("hlcm_contractapplynew").getJSONObject(0).get("entryentity"));
        Host.start(data, "call", AttachmentUtils.class.getName(), "signAttachmentToContract",
                "[\"@hlcm_contractapplynew:6401\",\"@hlcm_contractapplycancel:6402\"]");
        assertEquals(Arrays.asList("6301 attachmentpanel hlcm_contract 合同.pdf", "6301 paperattachment hlcm_contract 纸质.pdf",
                "6302 attachmentpanel hlcm_contract 签署.pdf", "6304 attachmentpanel hlcm_contractfileother 合同.pdf",
                "6304 attachmentpanel hlcm_contractfileother 签署.pdf"),
                Jobs.rows("bos_attachment", new QFilter("finterid", "not in", Arrays.asList("6401", "6402"))).stream()
                        .map(a -> String.join(" ", a.getString("finterid"), a.getString("fattachmentpanel"), a.getString("fbilltype"),
                                a.getString("fattachmentname"))).sorted().collect(Collectors.toList()));
    }
}
