/*
 * Exports appointment or dismissal bills as a CSV file. getCacheUrl builds a header row and one
 * row per bill, and toCsv turns them into text that starts with a byte order mark. The result is
 * uploaded to the attachment file service under a tenant/account/day path, and the encoded path
 * becomes the returned download URL. Any kind other than dismiss is exported with the appointment
 * columns and file name.
 */
package kd.tdc.cadm.formplugin.web.formservice.appointedit;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

/**
 * 任免单据导出
 */
public class AppointEditorUtil {

    /**
     * The only kind value that switches the column titles, the position field and the file name;
     * every other value is treated as appointment.
     */
    private static final String KIND_DISMISS = "dismiss";

    /**
     * Only static methods; the class is not instantiated.
     */
    private AppointEditorUtil() {
    }

    /**
     * 将任命（appoint）或免职（dismiss）单据导出为文件并存入文件服务，返回其下载地址
     *
     * @param kind appoint 或 dismiss
     * @param bills 单据（person,employee,billno,appointreason,aposition,dposition,appointstatus,nominatestatus,atenure）
     * @return 下载地址
     */
    public static String getCacheUrl(String kind, DynamicObject[] bills) {
        boolean isDismiss = KIND_DISMISS.equals(kind);
        // Room for the header row plus one row per bill.
        List<String[]> rows = new ArrayList<>(bills.length + 1);
        // Seven columns. The position title and the request status title change with the kind, and
        // each bill row below fills the same seven in the same order.
        rows.add(new String[]{
            ResManager.loadKDString("单据编号", "AppointEditorUtil_0", "tdc-cadm-formplugin", new Object[0]),
            ResManager.loadKDString("姓名", "AppointEditorUtil_1", "tdc-cadm-formplugin", new Object[0]),
            ResManager.loadKDString("工号", "AppointEditorUtil_2", "tdc-cadm-formplugin", new Object[0]),
            isDismiss ? ResManager.loadKDString("拟免任岗", "AppointEditorUtil_3", "tdc-cadm-formplugin", new Object[0])
                : ResManager.loadKDString("拟任岗位", "AppointEditorUtil_4", "tdc-cadm-formplugin", new Object[0]),
            ResManager.loadKDString("任免原因", "AppointEditorUtil_5", "tdc-cadm-formplugin", new Object[0]),
            ResManager.loadKDString("任免状态", "AppointEditorUtil_6", "tdc-cadm-formplugin", new Object[0]),
            isDismiss ? ResManager.loadKDString("免职申请状态", "AppointEditorUtil_8", "tdc-cadm-formplugin", new Object[0])
                : ResManager.loadKDString("任命提名状态", "AppointEditorUtil_9", "tdc-cadm-formplugin", new Object[0])});
        for (DynamicObject bill : bills) {
            // A bill without a person gets an empty name and number.
            DynamicObject person = bill.getDynamicObject("person");
            // A null status enum is written as empty text.
            AppointStatusEnum appointStatus = AppointStatusEnum.getEnumByVal(bill.getString("appointstatus"));
            NominateStatusEnum nominateStatus = NominateStatusEnum.getEnumByVal(bill.getString("nominatestatus"));
            rows.add(new String[]{bill.getString("billno"),
                person == null ? "" : person.getString("name"),
                person == null ? "" : person.getString("number"),
                HRDyObjectPropUtil.getName(bill.getDynamicObject(isDismiss ? "dposition" : "aposition")),
                bill.getString("appointreason"),
                appointStatus == null ? "" : appointStatus.getName(),
                nominateStatus == null ? "" : nominateStatus.getName()});
        }
        // The file name is the kind title plus a yyyyMMddHHmmss timestamp and the .csv extension.
        String fileName = (isDismiss ? ResManager.loadKDString("免职申请", "AppointEditorUtil_10", "tdc-cadm-formplugin", new Object[0])
            : ResManager.loadKDString("任命提名", "AppointEditorUtil_11", "tdc-cadm-formplugin", new Object[0]))
            + "_" + HRDateTimeUtils.format(new Date(), "yyyyMMddHHmmss") + ".csv";
        // Files are grouped by tenant, account and day, as /tenantId/accountId/yyyyMMdd/fileName.
        String path = String.format("/%s/%s/%s/%s", RequestContext.get().getTenantId(),
            RequestContext.get().getAccountId(), HRDateTimeUtils.format(new Date(), "yyyyMMdd"), fileName);
        // The CSV text is encoded as UTF-8, which matches the byte order mark that toCsv writes.
        FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path,
            new ByteArrayInputStream(toCsv(rows).getBytes(StandardCharsets.UTF_8))));
        try {
            // The path is URL-encoded because it holds slashes and the non-ASCII file name.
            return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every JVM to support UTF-8, so this branch is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Comma-separated rows with a UTF-8 byte order mark, so spreadsheet programs read the Chinese
     * text correctly. Every cell is quoted.
     */
    private static String toCsv(List<String[]> rows) {
        StringBuilder csv = new StringBuilder("\uFEFF");
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                if (i > 0) {
                    csv.append(',');
                }
                // Null cells become empty quoted strings.
                String cell = row[i] == null ? "" : row[i];
                // Embedded quotes are doubled, so say "x" becomes "say ""x""", and commas and
                // quotes stay inside one field.
                csv.append('"').append(cell.replace("\"", "\"\"")).append('"');
            }
            // Each row ends with CRLF, the CSV record separator.
            csv.append("\r\n");
        }
        return csv.toString();
    }
}
