// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.business.metedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PrintMetadataUtil {
    public static PrintMetadata getPrintMetadata(String templateId) {
        DynamicObject template = new HRBaseServiceHelper("bos_print_meta").loadSingle(Long.valueOf(templateId));
        return template == null ? null : new PrintMetadata(template);
    }
}
