// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.service;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Printing, without a renderer: one file a work, in the attachment file store, holding per task the
 * template's name, each printed row's fields as "key: value" lines, and the rows that the template's
 * print plug-in loads into its custom data sources.
 */
public class BosPrintServiceHelper {

    /**
     * This stub renders nothing: it writes UTF-8 text lines under a .pdf path, whereas the
     * platform's print service renders the template into the printed document.
     */
    public static kd.bos.print.core.service.PrtAttach execPrint(PrintWork work) {
        String taskId = UUID.randomUUID().toString().replace("-", "");
        String attachId = UUID.randomUUID().toString().replace("-", "");
        StringBuilder text = new StringBuilder();
        for (PrintTask task : work.getTaskList()) {
            PrintMetadata metadata = task.getMetadata() != null ? task.getMetadata() : PrintMetadataUtil.getPrintMetadata(task.getTplId());
            DynamicObject template = metadata == null ? null : metadata.getTemplate();
            String formId = task.getFormId() != null ? task.getFormId() : template == null ? null : template.getString("formid");
            text.append("# ").append(template == null ? task.getTplId() : template.getString("name")).append('\n');
            if (formId != null && task.getPkIds() != null) {
                for (Object pkId : task.getPkIds()) {
                    DynamicObject row = new HRBaseServiceHelper(formId).loadSingle(pkId);
                    if (row != null) {
                        appendRow(text, row);
                    }
                }
            }
            if (template != null) {
                appendCustomData(text, template, work);
            }
        }
        String path = "/print/" + taskId + "/" + attachId + ".pdf";
        FileServiceFactory.putFile(path, text.toString().getBytes(StandardCharsets.UTF_8));
        kd.bos.print.core.service.PrtAttach attach = new kd.bos.print.core.service.PrtAttach(taskId);
        attach.getAttachDetail().add(new kd.bos.print.core.service.PrtAttach.AttachDetail(attachId, path));
        return attach;
    }

    public static InputStream getFileInputStream(String path) {
        return FileServiceFactory.getInputStream(path);
    }

    /** The path of a printed file, from the task and attachment ids of its download URL. */
    public static String getFilePath(String taskId, String attachId) {
        return "/print/" + taskId + "/" + attachId + ".pdf";
    }

    private static void appendRow(StringBuilder text, DynamicObject row) {
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            Object value = row.get(property.getName());
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).get("name");
            }
            if (value != null && !(value instanceof DynamicObjectCollection)) {
                text.append(property.getName()).append(": ").append(value).append('\n');
            }
        }
    }

    private static void appendCustomData(StringBuilder text, DynamicObject template, PrintWork work) {
        String pluginClass = template.getString("plugin");
        String dataSources = template.getString("datasource");
        if (pluginClass == null || pluginClass.isEmpty() || dataSources == null) {
            return;
        }
        AbstractPrintPlugin plugin;
        try {
            plugin = (AbstractPrintPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugin.setExtParam(work.getExtParam());
        for (String dsName : dataSources.split(",")) {
            List<DataRowSet> rows = new ArrayList<>();
            plugin.loadCustomData(new CustomDataLoadEvent(plugin, new CustomDataSource(dsName.trim()), rows));
            for (DataRowSet row : rows) {
                row.getFields().forEach((key, field) -> text.append(key).append(": ").append(field.getValue()).append('\n'));
            }
        }
    }
}
