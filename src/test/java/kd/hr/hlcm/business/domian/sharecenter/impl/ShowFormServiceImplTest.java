package kd.hr.hlcm.business.domian.sharecenter.impl;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.sharecenter.ShowFormService;
import standin.Jobs;
import standin.Store;

public class ShowFormServiceImplTest {
    private static final String LIST = "\"billFormId\":\"hlcm_electric_checklist\"";

    @SuppressWarnings("unchecked")
    private static String run(String method, String info) throws Exception {
        Map<String, Object> result = (Map<String, Object>) Jobs.run("l5", "call", ShowFormService.class.getName(), method, info);
        return result.get("showType") + " " + result.get("msg");
    }

    @Test
    public void preValidateAnswersUnknownKeysEmptyAndSingleSelectionsWithoutTheConfirmPage() throws Exception {
        assertEquals("11 do not need preValid", run("preValidate", "{\"operateKey\":\"save\"," + LIST + ",\"selectedKeys\":[3000000011]}"));
        assertEquals("11 请先选择需要归档的单据。", run("preValidate", "{\"operateKey\":\"archive\"," + LIST + ",\"selectedKeys\":[]}"));
        assertEquals("13 single submit need not valid", run("preValidate", "{\"operateKey\":\"submit\"," + LIST + ",\"selectedKeys\":[3000000011]}"));
        assertEquals("30 确认归档后，Wang Fang签署的合同将自动归档，确定继续吗？",
                run("preValidate", "{\"operateKey\":\"archive\"," + LIST + ",\"selectedKeys\":[3000000011]}"));
        assertEquals("12 hlcm.prevalid.fail", run("preValidate", "{\"operateKey\":\"archive\"," + LIST + ",\"selectedKeys\":[3000000099]}"));
    }

    @Test
    public void validCallBackNeedsTheListPermissionAndRunsOneKeyAlone() throws Exception {
        String one = "{\"operateKey\":\"archive\"," + LIST + ",\"passValidateKeys\":[3000000011]}";
        assertEquals("10 归档成功。", run("validCallBack", one));
        Store.delete("perm_userperm", new QFilter("id", "=", 2101L));
        Map<String, Object> refused = new ShowFormServiceImpl().validCallBack(JSON.parseObject(one));
        assertEquals("无“电子签署-审核归档”的“归档”权限，请联系管理员。", refused.get("msg"));
    }
}
