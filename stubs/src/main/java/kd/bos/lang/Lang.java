// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    /** The language of this name; the default language for a name it does not know. */
    public static Lang from(String name) {
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(name)) {
                return lang;
            }
        }
        return zh_CN;
    }
}
