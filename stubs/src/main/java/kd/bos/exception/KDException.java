// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.exception;

/** An unchecked error whose message is the error code's message, its {0}, {1}... filled with the arguments. */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode code, Object... args) {
        super(format(code == null ? null : code.getMessage(), args));
    }

    public KDException(String message) {
        super(message);
    }

    private static String format(String message, Object... args) {
        if (message == null || args == null) {
            return message;
        }
        String result = message;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
