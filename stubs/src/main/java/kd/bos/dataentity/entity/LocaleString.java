// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

/** A text by language; the locale value is the text of the current request's language. */
public class LocaleString implements ILocaleString, Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, String> items = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public void setItem(String lang, String value) {
        items.put(lang, value);
    }

    public void setLocaleValue(String value) {
        items.put(currentLang(), value);
    }

    public String getLocaleValue() {
        String lang = currentLang();
        if (items.containsKey(lang)) {
            return items.get(lang);
        }
        return items.isEmpty() ? null : items.values().iterator().next();
    }

    void copyItemsTo(LocaleString target) {
        target.items.putAll(items);
    }

    private static String currentLang() {
        return RequestContext.get().getLang().toString();
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
