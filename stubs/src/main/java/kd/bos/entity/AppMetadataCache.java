// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.MetadataRegistry;

/**
 * Apps and menus from the registry: an app's id is {@code <appNumber>.appid} (else the number);
 * a menu is {@code <appId>.menu.<menuId>=<formId>} with its name under {@code <appId>.menu.<menuId>.name}.
 */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        String id = MetadataRegistry.get(appNumber + ".appid");
        return new AppInfo(id == null ? appNumber : id);
    }

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        String formId = MetadataRegistry.get(appId + ".menu." + menuId);
        if (formId == null) {
            return null;
        }
        String name = MetadataRegistry.get(appId + ".menu." + menuId + ".name");
        return new AppMenuInfo(formId, new LocaleString(name == null ? formId : name));
    }
}
