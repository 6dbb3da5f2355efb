// Stand-in for the host platform's file path helper: cleans a file path taken from a URL.
package kd.bos.web.actions.utils;

public class FilePathUtil {

    /** The path with backslashes turned to slashes and parent-folder steps removed. */
    public static String dealPath(String path, String type) {
        return path.replace('\\', '/').replace("../", "");
    }
}
