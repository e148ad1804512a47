// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Attachments bound to a bill: rows of {@code bos_attachment} ({@code entitynum}, {@code pkid},
 * {@code attkey}, {@code name}, {@code url}, {@code size}); their files are in the attachment file store.
 */
public class AttachmentServiceHelper {
    private static final String ATTACHMENT = "bos_attachment";

    public static Long getFileSizeByPath(String path) {
        byte[] file = FileServiceFactory.getFile(path);
        return file == null ? 0L : (long) file.length;
    }

    public static Map<String, Object> genBindingParam(String entityName, String pkId, List<AttDto> attDtos) {
        Map<String, Object> param = new HashMap<>();
        param.put("entityNum", entityName);
        param.put("pkId", pkId);
        param.put("attachments", attDtos);
        return param;
    }

    @SuppressWarnings("unchecked")
    public static void bindingAttachment(Map<String, Object> param) {
        for (AttDto dto : (List<AttDto>) param.get("attachments")) {
            save((String) param.get("entityNum"), param.get("pkId"), dto.getAttKey(), dto.getFileName(), dto.getPath(), dto.getSize());
        }
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(ATTACHMENT).query("id,name,url,size", new QFilter[]{
                new QFilter("entitynum", "=", formId), new QFilter("pkid", "=", String.valueOf(pkId)), new QFilter("attkey", "=", attachKey)}, "id")) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("uid", row.getString("id"));
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachment.put("size", row.getLong("size"));
            list.add(attachment);
        }
        return list;
    }

    /** Binds the temporary attachments a form uploaded: attachments maps each attachment panel key to its list of attachment maps. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> attachments) {
        attachments.forEach((attKey, value) -> {
            for (Map<String, Object> attachment : (Collection<Map<String, Object>>) value) {
                Object size = attachment.get("size");
                save(formId, pkId, attKey, (String) attachment.get("name"), (String) attachment.get("url"),
                        size == null ? 0L : Long.valueOf(String.valueOf(size)));
            }
        });
    }

    private static void save(String entityNum, Object pkId, String attKey, String name, String url, Long size) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ATTACHMENT);
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("entitynum", entityNum);
        row.set("pkid", String.valueOf(pkId));
        row.set("attkey", attKey);
        row.set("name", name);
        row.set("url", url);
        row.set("size", size);
        helper.saveOne(row);
    }
}
