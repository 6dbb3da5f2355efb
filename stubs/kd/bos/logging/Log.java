// Stand-in for the host platform's logger: writes each line, with its {} placeholders filled, to stderr.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
        write("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    public void error(Throwable t) {
        write("ERROR", String.valueOf(t), t);
    }

    private void write(String level, String msg, Object... args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
        String text = String.valueOf(msg);
        int from = 0;
        int i = 0;
        for (int at; args != null && i < args.length && (at = text.indexOf("{}", from)) >= 0; i++) {
            sb.append(text, from, at).append(args[i]);
            from = at + 2;
        }
        System.err.println(sb.append(text.substring(from)));
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
