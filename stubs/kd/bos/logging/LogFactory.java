// Stand-in for the host platform's log factory: hands out stderr loggers named after their class.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
