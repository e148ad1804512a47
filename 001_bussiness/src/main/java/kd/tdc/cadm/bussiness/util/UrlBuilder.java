/*
 * Builds a form-opening URL from a base address, a form id and ordered name/value pairs. Callers
 * chain setParameter and then call builder, which may be called again and reflects every parameter
 * set so far.
 */
package kd.tdc.cadm.bussiness.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the link that opens a form, each parameter reaching the form as a custom parameter:
 * {domain}/index.html?formId={formId}&amp;{name}={value}..., values URL-encoded, in insertion order.
 */
public class UrlBuilder {

    private final String domainContextUrl;

    private final String formId;

    /**
     * LinkedHashMap keeps first-insertion order; setting a name again replaces its value but keeps
     * its original place.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public UrlBuilder(String domainContextUrl, String formId) {
        this.domainContextUrl = domainContextUrl;
        this.formId = formId;
    }

    public UrlBuilder setParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public String builder() {
        // A null domain yields a relative URL. One trailing slash is trimmed, so "ctx/" and "ctx"
        // both give "ctx/index.html?formId=...".
        StringBuilder url = new StringBuilder(domainContextUrl == null ? "" : domainContextUrl);
        if (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
            url.setLength(url.length() - 1);
        }
        url.append("/index.html?formId=").append(encode(formId));
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.append('&').append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // Null names or values encode to an empty string, so a null value gives "name=". Java
            // always supports UTF-8, so the catch only wraps the checked exception.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
