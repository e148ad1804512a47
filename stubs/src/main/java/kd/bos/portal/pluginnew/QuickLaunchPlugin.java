// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Base of the quick-launch card plug-ins. The card shows the menus the current user pinned
 * ({@code bos_quicklaunch} rows: {@code user}, {@code appid}, {@code menuid}, in saved order) as icons
 * {@code iconap0}, {@code iconap1}, ...; it caches them in the page cache as {@code nodeData} (JSON:
 * index → {@code cache_sel_appId}, {@code cache_sel_menuId}) and listens to the icons. A click on an
 * icon opens the list of the menu's form (registry {@code <appId>.menu.<menuId>=<formId>}) in a new tab.
 */
public class QuickLaunchPlugin extends AbstractFormPlugin {
    public QuickLaunchPlugin() { }

    @Override
    public void registerListener(EventObject e) {
        DynamicObject[] items = new HRBaseServiceHelper("bos_quicklaunch").query("appid,menuid",
            new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        Map<String, Map<String, Object>> nodeData = new LinkedHashMap<>();
        for (int i = 0; i < items.length; i++) {
            Map<String, Object> node = new HashMap<>(2);
            node.put("cache_sel_appId", items[i].getString("appid"));
            node.put("cache_sel_menuId", items[i].getString("menuid"));
            nodeData.put(String.valueOf(i), node);
            addClickListeners("iconap" + i);
        }
        getPageCache().put("nodeData", SerializationUtils.toJsonString(nodeData));
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        String nodeData = getPageCache().get("nodeData");
        if (key == null || !key.startsWith("iconap") || nodeData == null) {
            return;
        }
        Map<?, ?> node = (Map<?, ?>) SerializationUtils.fromJsonString(nodeData, Map.class).get(key.substring("iconap".length()));
        AppMenuInfo menu = node == null ? null
            : AppMetadataCache.getAppMenuInfo((String) node.get("cache_sel_appId"), (String) node.get("cache_sel_menuId"));
        if (menu == null) {
            return;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(menu.getFormId());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(parameter);
    }
}
