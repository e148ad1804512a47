/*
 * Intercepts icon clicks on the quick-launch panel and, for four specific bill forms, replaces the
 * parent plugin's handling with a permission check followed by opening the bill directly. The
 * clicked key's numeric suffix selects an entry in the JSON "nodeData" held in the page cache.
 * That entry's menu id is resolved to a form id through the cadm app menu metadata. Any other key
 * or form goes to QuickLaunchPlugin.click.
 */
package kd.tdc.cadm.formplugin.web.workbench;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.portal.pluginnew.QuickLaunchPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @description: 重写了QuickLaunchPlugin插件类，对 customFormIds 中的几个单据，快速入口改为校验权限后直接以新页签打开单据
 */
public class CustomQuickLaunchPlugin extends QuickLaunchPlugin {

    /**
     * Exact-match form ids; only menus resolving to one of these take the custom path.
     */
    private static final Set<String> customFormIds = new HashSet<>(Arrays.asList("cadm_brewbill", "cadm_nominatebill", "cadm_dismissbill","cadm_expedbill"));

    @Override
    public void click(EventObject evt) {
        // Starting empty means a non-Control source reaches super.click through the else branch.
        String keyStr = "";
        Object source = evt.getSource();
        if (source instanceof Control) {
            keyStr = ((Control) source).getKey();
        }

        //iconap : 图标+快速跳转
        if (keyStr.startsWith("iconap")) {
            //页面缓存中有 nodeData 时才处理快捷访问入口
            Object obj = getPageCache().get("nodeData");
            // Without cached nodeData an iconap click is dropped entirely, with neither custom nor
            // parent handling.
            if (obj != null) {
                Object nodeData = SerializationUtils.fromJsonString(obj.toString(), Map.class);
                //获取索引
                String index = keyStr.substring("iconap".length());
                Map nodeInfo = (Map) ((Map) nodeData).get(index);
                AppMenuInfo menu = AppMetadataCache
                    .getAppMenuInfo("cadm", (String) nodeInfo.get("cache_sel_menuId"));
                String formId = menu.getFormId();
                if (customFormIds.contains(formId)) {
                    // Checks the current user against the fixed permission item id for this form
                    // in the cadm app.
                    boolean hasPerm = PermissionServiceHelper
                        .checkPermission(RequestContext.get().getCurrUserId(), "cadm", formId, "4715a0df000000ac");
                    if (hasPerm) {
                        BillShowParameter billShowParameter = new BillShowParameter();
                        billShowParameter.setFormId(formId);
                        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        // Registers this plugin for the close event under the action id
                        // customClickCloseCallBack.
                        billShowParameter.setCloseCallBack(new CloseCallBack(this, "customClickCloseCallBack"));
                        getView().showForm(billShowParameter);
                    } else {
                        LocaleString name = menu.getName();
                        // The menu's localized name fills the {0} placeholder.
                        getView().showMessage(
                            ResManager.loadKDString("无{0}的修改权限，请联系管理员。", "OpenPageUtils_1", "bos-portal-plugin",
                                name));
                    }
                } else {
                    super.click(evt);
                }
            }
        } else {
            super.click(evt);
        }
    }

}
