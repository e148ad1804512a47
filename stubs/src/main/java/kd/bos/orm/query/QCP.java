// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.orm.query;

/** Filter operators, as {@link QFilter} reads them. */
public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
}
