// Stand-in for the host platform: the form and operation metadata, read from every metadata.properties on the class path.
package kd.bos.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Keys: {@code <formId>.plugins}, {@code <formId>.controls}, {@code <entity>.op.<opKey>},
 * {@code <entity>.op.<opKey>.validators}, {@code <entity>.ref.<field>} (see README).
 */
public final class MetadataRegistry {

    private static volatile Properties properties;

    private MetadataRegistry() {
    }

    public static String get(String key) {
        return load().getProperty(key);
    }

    /** The comma-separated value of the key, trimmed; empty when the key is absent. */
    public static List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String value = get(key);
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    /** The value of the key as {@code <name>:<value>,...}, trimmed, in order; items without a colon are left out. */
    public static Map<String, String> getPairs(String key) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String item : getList(key)) {
            int colon = item.indexOf(':');
            if (colon > 0) {
                pairs.put(item.substring(0, colon).trim(), item.substring(colon + 1).trim());
            }
        }
        return pairs;
    }

    /** The entity whose rows a form or entity id works on: {@code <id>.entity}, else the id itself. */
    public static String storeEntity(String id) {
        String entity = get(id + ".entity");
        return entity == null ? id : entity;
    }

    private static Properties load() {
        if (properties == null) {
            synchronized (MetadataRegistry.class) {
                if (properties == null) {
                    Properties merged = new Properties();
                    try {
                        Enumeration<URL> urls = MetadataRegistry.class.getClassLoader().getResources("metadata.properties");
                        while (urls.hasMoreElements()) {
                            try (InputStream in = urls.nextElement().openStream()) {
                                merged.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                            }
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                    properties = merged;
                }
            }
        }
        return properties;
    }
}
