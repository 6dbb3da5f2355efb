package kd.hr.hlcm.business.mq;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.Tuple;
import standin.Jobs;

public class MessageTemplateParserTest {
    @Test
    @SuppressWarnings("unchecked")
    public void placeholdersComeFromTheBillItsReferencesOrTheCallersMap() throws Exception {
        Tuple<String, String> context = (Tuple<String, String>) Jobs.run("l8", "call", MessageTemplateParser.class.getName(), "getMessageContext",
            "\"hlcm_empsigncontract_sms\"", "3001", "{\"deadline\":\"2025-01-31\"}");
        assertEquals("Sign HT-001|Li Lei: sign HT-001 from 2025-01-01 by 2025-01-31 at ", context.item1 + "|" + context.item2);
        assertEquals("", MessageTemplateParser.getMessageContext("hlcm_none", 3001L, Collections.emptyMap()).item1);
    }
}
