// Stand-in for the host platform's licence helper: no licence is held here, so every check refuses and asks for
// the prompt to be shown. No key, setting or date passes it.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class HRCertCommonHelper {
    public static Map<String, String> verifyCertCount(String appId, String pageNumber) {
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("showMessage", "true");
        return result;
    }

    public static FormShowParameter getFormShowParameter(String infoType, String appId, String pageNumber) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_certprompt");
        parameter.setCustomParam("infoType", infoType);
        return parameter;
    }
}
