// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;

/**
 * Texts are the given source texts. With arguments, {0}, {1}... are replaced by them, and a text
 * with %s-style placeholders is formatted with them; without arguments the text is left as it is.
 */
public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        boolean numbered = false;
        for (int i = 0; i < args.length; i++) {
            String placeholder = "{" + i + "}";
            if (result.contains(placeholder)) {
                result = result.replace(placeholder, String.valueOf(args[i]));
                numbered = true;
            }
        }
        if (!numbered && result.indexOf('%') >= 0) {
            try {
                result = String.format(result, args);
            } catch (IllegalFormatException e) {
                return result;
            }
        }
        return result;
    }
}
