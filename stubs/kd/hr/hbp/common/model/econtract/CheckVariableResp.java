// Stand-in for the host platform's template check answer: the keywords found in a template file.
package kd.hr.hbp.common.model.econtract;

import java.util.List;

public class CheckVariableResp {
    private final List<String> keyWords;

    public CheckVariableResp(List<String> keyWords) {
        this.keyWords = keyWords;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }
}
