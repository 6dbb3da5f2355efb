// Stand-in for the other servers' side of each call: what the stand-ins were asked, kept for the Host to print.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Recorder {
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    private Recorder() {
    }

    public static void record(String who, String what) {
        LINES.add(who + ": " + what);
    }

    public static List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static void clear() {
        LINES.clear();
    }
}
