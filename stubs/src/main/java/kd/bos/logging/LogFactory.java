// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.logging;

/** Logs that write errors to standard error and keep quiet otherwise. {} placeholders take the arguments. */
public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new StdErrLog(clazz.getName());
    }

    private static final class StdErrLog implements Log {
        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        /**
         * Both info overloads drop their message in this stub, while the platform's log passes
         * info messages on to its logging output.
         */
        @Override
        public void info(String msg) {
        }

        @Override
        public void info(String fmt, Object... args) {
        }

        @Override
        public void error(String msg) {
            System.err.println("ERROR " + name + " - " + msg);
        }

        @Override
        public void error(Throwable t) {
            System.err.println("ERROR " + name + " - " + t);
            t.printStackTrace();
        }

        @Override
        public void error(String msg, Throwable t) {
            error(msg);
            if (t != null) {
                t.printStackTrace();
            }
        }

        @Override
        public void error(String fmt, Object... args) {
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int used = 0;
            for (int at = fmt.indexOf("{}"); at >= 0 && args != null && used < args.length; at = fmt.indexOf("{}", from)) {
                sb.append(fmt, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(fmt.substring(from));
            error(sb.toString());
            if (args != null && args.length > used && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }
    }
}
