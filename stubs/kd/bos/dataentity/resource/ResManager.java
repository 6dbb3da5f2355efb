// Stand-in for the host platform's resource manager: texts come back as written, formatted with their arguments.
package kd.bos.dataentity.resource;

import java.util.Locale;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(Locale.ROOT, text, args);
    }

    public static LocaleString getLocaleString(String text, String resourceId, String project) {
        return new LocaleString(text);
    }
}
