// Stand-in for the host platform's internationalisation service: the enabled languages are the stored
// inte_enabledlang rows (number); with none, the request context's language, else zh_CN.
package kd.bos.inte.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class InteService implements IInteService {

    @Override
    public List<EnabledLang> getEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (DynamicObject lang : Store.query("inte_enabledlang")) {
            langs.add(new EnabledLang(lang.getString("number")));
        }
        if (langs.isEmpty()) {
            String lang = RequestContext.get().getLang();
            langs.add(new EnabledLang(lang == null || lang.isEmpty() ? "zh_CN" : lang));
        }
        return langs;
    }
}
