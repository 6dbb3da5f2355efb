/*
 * Checks MessageTemplateParser.getMessageContext, which takes a template number, a bill id and a
 * map of extra values and returns a title and content pair. Placeholders are filled from the bill,
 * from objects it references, or from the map. A template number with no match gives an empty
 * title. The second test adds its own template row to a parsed copy of l8.
 */
package kd.hr.hlcm.business.mq;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.Tuple;
import standin.Host;
import standin.Jobs;

public class MessageTemplateParserTest {
    @Test
    @SuppressWarnings("unchecked")
    public void placeholdersComeFromTheBillItsReferencesOrTheCallersMap() throws Exception {
        Tuple<String, String> context = (Tuple<String, String>) Jobs.run("l8", "call", MessageTemplateParser.class.getName(), "getMessageContext",
            "\"hlcm_empsigncontract_sms\"", "3001", "{\"deadline\":\"2025-01-31\"}");
        // The deadline comes from the map argument; the text ending in "at " shows a placeholder
        // that had no value becoming empty text.
        assertEquals("Sign HT-001|Li Lei: sign HT-001 from 2025-01-01 by 2025-01-31 at ", context.item1 + "|" + context.item2);
        // Called directly rather than through Jobs; an unknown template number yields an empty
        // title instead of an exception.
        assertEquals("", MessageTemplateParser.getMessageContext("hlcm_none", 3001L, Collections.emptyMap()).item1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void apostropheIsKeptAndAnEmptyReferenceGivesTheBareKey() throws Exception {
        JSONObject data = Jobs.data("l8");
        JSONObject text = new JSONObject();
        text.put("title", "{bill.maincontract.employee.name}");
        text.put("content", "{bill.empname}'s contract {bill.contractnumber}");
        // The added template is stored as JSON text under msgtemplate, with title and content
        // keys, for the bill entity.
        data.getJSONArray("msg_template").add(JSON.parseObject("{\"id\":4,\"number\":\"hlcm_quote\",\"msgentity\":{\"id\":\"hlcm_contractapplybase\"}}")
            .fluentPut("msgtemplate", text.toJSONString()));
        Tuple<String, String> context = (Tuple<String, String>) Host.start(data, "call", MessageTemplateParser.class.getName(), "getMessageContext",
            "\"hlcm_quote\"", "3001", "{}");
        // The title's reference chain yields nothing, so the placeholder becomes its last key,
        // "name"; the apostrophe in the content is kept as written.
        assertEquals("name|Li Lei's contract HT-001", context.item1 + "|" + context.item2);
    }
}
