/*
 * Turns a bill into a PDF through a print template and binds the result as an attachment on a
 * target bill. createAttachmentCommon packs the bill's pk, the target entity, the template number
 * and the print parameters from createPdfExtParam into a PdfAttachmentBo, then hands it to
 * createPdfAttachment. That method looks up the template in bos_print_meta and prints the current
 * bill. It reads the printed file back as a stream, uploads it to the attachment file service
 * under a tenant/account/day/bill path, and binds it to the target bill's attachment panel.
 * getCommonDate supplies the localized date in the file name.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.common.bo.PdfAttachmentBo;

/**
 * @program: tdc-cadm
 * @description: 提名附件应用层服务
 */
public class NominateAttachmentApplicationService {

    private static final Log LOG = LogFactory.getLog(NominateAttachmentApplicationService.class);

    /**
     * Field key on cadm_publicity, reused as the print parameter key so the template sees the same
     * name.
     */
    private static final String PUBLIC_START_TIME = "pubstartdate";

    private static final String PUBLIC_END_TIME = "pubenddate";

    private static final String HTTP = "http";

    private static final HRBaseServiceHelper BD_ATTACHMENT_HELPER = new HRBaseServiceHelper("bd_attachment");


    /**
     * 生成pdf附件(通用方法，使用在修改并且生成附件的其他地方 )
     *
     * @param dataEntity            单据
     * @param pkIdList              选中的pkId
     * @param targetEntityName      附加在哪个单据上面
     * @param pdfTemplateNumber     pdf模板编码
     */
    public void createAttachmentCommon(DynamicObject dataEntity, List<Object> pkIdList, String targetEntityName, String pdfTemplateNumber) {
        PdfAttachmentBo bo = new PdfAttachmentBo();
        // The attachment is printed from, and bound to, this bill.
        Object currentPkId = dataEntity.getPkValue();
        bo.setTargetEntityName(targetEntityName);
        bo.setCurrentPkId(currentPkId);
        // The selected ids reach the template only through this parameter map.
        bo.setExtParam(createPdfExtParam(dataEntity,pkIdList,targetEntityName));
        bo.setPdfTemplateNumber(pdfTemplateNumber);
        // The attachment is always bound to the panel with key attachmentpanel.
        bo.setTargetAttachmentPanel("attachmentpanel");
        bo.setTargetPkIdList(pkIdList);
        this.createPdfAttachment(bo);
    }

    /**
     * pdf附件扩展参数
     *
     * @param dataEntity       单据
     * @param selectList       选中行
     * @param targetEntityName 附加在哪个单据上面
     * @return
     */
    public static Map<String, Object> createPdfExtParam(DynamicObject dataEntity, List<Object> selectList, String targetEntityName) {
        // Every entity gets the selected ids and the target entity name; only three entities add
        // dates on top.
        Map<String, Object> extParam = new HashMap<>(16);
        extParam.put("ids", selectList);
        extParam.put("entity", targetEntityName);
        // Each branch reads the date field of the same name from dataEntity, so dataEntity must
        // have been loaded with that field.
        if ("cadm_appointrelease".equals(targetEntityName)) {
            //发文时间
            Date date = dataEntity.getDate("releasetime");
            extParam.put("releasetime", date);
        } else if ("cadm_publicity".equals(targetEntityName)) {
            //公示日期
            Date publicStartTime = dataEntity.getDate(PUBLIC_START_TIME);
            Date publicEndTime = dataEntity.getDate(PUBLIC_END_TIME);
            extParam.put(PUBLIC_START_TIME, publicStartTime);
            extParam.put(PUBLIC_END_TIME, publicEndTime);
        } else if ("cadm_appointissue".equals(targetEntityName)) {
            //下达时间
            Date date = dataEntity.getDate("issuetime");
            extParam.put("issuetime", date);
        }
        // For any other targetEntityName the map holds only ids and entity.
        return extParam;
    }

    /**
     * 生成pdf附件
     *
     * @param bo
     */
    public void createPdfAttachment(PdfAttachmentBo bo) {
        // The template is found by its number; its id drives the print and its name starts the
        // file name.
        DynamicObject queryOne = QueryServiceHelper.queryOne("bos_print_meta", "id,name",
                new QFilter[]{new QFilter("number", "=", bo.getPdfTemplateNumber())});
        String tplId = queryOne.getString("id");
        String pdfName = queryOne.getString("name");
        PrintWork work = new PrintWork();
        // The print runs in the current request's language.
        work.setPrintLang(RequestContext.get().getLang().toString());
        work.setExpType("1");
        work.setExtParam(bo.getExtParam());
        List<PrintTask> printTasks = new ArrayList<>();
        PrintTask printTask = new PrintTask();
        printTask.setTplId(tplId);
        // Only the current bill is printed; the selected ids reach the template through the ids
        // parameter.
        printTask.setPkIds(new ArrayList<>(Collections.singletonList(bo.getCurrentPkId())));
        printTasks.add(printTask);
        work.setTaskList(printTasks);
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(work);
        // Only the first printed file is used.
        String path = prtAttach.getAttachDetail().get(0).getFilePath();

        InputStream fileInputStream = BosPrintServiceHelper.getFileInputStream(path);
        try {
            // For a template named Notice this gives Notice-{year}年{month}月{day}日.pdf, built from
            // today's date.
            String fileName = pdfName + "-" + this.getCommonDate(new Date()) + ".pdf";
            String tenantId = RequestContext.get().getTenantId();
            String accountId = RequestContext.get().getAccountId();
            String date = HRDateTimeUtils.format(new Date(), "yyyyMMdd");
            // Files are grouped by tenant, account, day and bill, as
            // /tenantId/accountId/yyyyMMdd/pkId/fileName. Two files with the same name on the same
            // day for the same bill get the same relative path.
            String relativePath = String.format("/%s/%s/%s/%s/%s",
                    tenantId,
                    accountId,
                    date,
                    bo.getCurrentPkId(),
                    fileName);
            // The upload must finish first, because the size below is read from the stored path.
            FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
            attachmentFileService.upload(new FileItem(fileName, relativePath, fileInputStream));
            List<AttDto> attDtoList = new ArrayList<>();
            AttDto attDto = new AttDto();
            attDto.setPath(relativePath);
            attDto.setFileName(fileName);
            attDto.setAttKey(bo.getTargetAttachmentPanel());
            attDto.setSize(AttachmentServiceHelper.getFileSizeByPath(relativePath));
            attDtoList.add(attDto);
            Map<String, Object> bindingParam = AttachmentServiceHelper.genBindingParam(bo.getTargetEntityName(), String.valueOf(bo.getCurrentPkId()), attDtoList);
            // Binds the uploaded file to the target entity and current pk under the chosen panel
            // key.
            AttachmentServiceHelper.bindingAttachment(bindingParam);
        } catch (Exception e) {
            LOG.error("NominateAttachmentApplicationService error ", e);
            throw new KDBizException(e.getMessage());
        } finally {
            // The stream is closed whether or not the upload succeeded; a close failure is only
            // logged, so it cannot replace an exception already thrown.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LOG.error("NominateAttachmentApplicationService close stream error ", e);
                }
            }
        }
    }

    public String getCommonDate(Date date) {
        // Splits the formatted date on '-' and feeds the first three parts to the resource pattern
        // as year, month and day, so the format must have at least three '-'-separated parts.
        String publishDateStr = DateUtils.formatDate(date);
        String[] split = publishDateStr.split("-");
        return ResManager.loadKDString("{0}年{1}月{2}日", "NominateAttachmentApplicationService_0", "tdc-cadm-business", split[0], split[1], split[2]);
    }

}
