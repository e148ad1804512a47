/*
 * Builds PDF exports of bill records through the platform print service, opens them in the
 * print-preview form, and loads release, publicity or issue bills as rows for print templates. The
 * URL builders read keys from the "ids" entry of an extension map, such as one from
 * createPdfExtParam fed by getPkIdList. They turn each key into a one-record PrintTask and pass
 * the combined PrintWork to setUrlCommon, which runs the print and formats a download link.
 * getReleaseBills picks fields and query service by mark and groups rows by apply kind, which
 * parseToBo flattens into CommissionPersonBo objects. getOrgRootName caches the root organization
 * name in a public per-thread variable.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.login.utils.DateUtils;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateAttachmentApplicationService;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.common.bo.CommissionPersonBo;

/**
 * 打印服务页面服务
 */
public class PrintFormService {
    /**
     * 发布公告服务
     */
    private static final ReleaseBillApplicationService RELEASE_BILL_APPLICATION_SERVICE = ServiceFactory.getService(ReleaseBillApplicationService.class);
    /**
     * 公示服务
     */
    private static final PublicityBillApplicationService PUBLICITY_BILL_APPLICATION_SERVICE = ServiceFactory.getService(PublicityBillApplicationService.class);
    /**
     * 下发单服务
     */
    private static final IssueBillApplicationService ISSUE_BILL_APPLICATION_SERVICE = ServiceFactory.getService(IssueBillApplicationService.class);
    /**
     * 线程本地变量
     */
    public static final ThreadLocal<String> THREAD_LOCAL = new ThreadLocal<>();

    /**
     * 姓名
     */
    private static final String NOMINATE_PERSON_NAME = "nominatebill.person.name";
    /**
     * 工号
     */
    private static final String NOMINATE_PERSON_NUMBER = "nominatebill.person.number";
    /**
     * 人员id
     */
    private static final String NOMINATE_PERSON = "nominatebill.person.id";
    /**
     * 任职日期
     */
    private static final String NOMINATE_APPOINTDATE = "nominatebill.appointdate";
    /**
     * 申请类型
     */
    private static final String NOMINATE_APPLYKIND = "nominatebill.applykind";
    /**
     * 拟任岗位
     */
    private static final String NOMINATE_DPOSITION = "nominatebill.dposition.name";
    /**
     * 拟任职务
     */
    private static final String NOMINATE_DJOB = "nominatebill.djob.name";
    /**
     * 拟任职级
     */
    private static final String NOMINATE_DSTANDARDPOSITION = "nominatebill.dstandardposition.name";
    /**
     * 计划数值
     */
    private static final String NOMINATE_PLAN_NUMBER = "nominatebill.plannumber";
    /**
     * 计划单位
     */
    private static final String NOMINATE_PLAN_UNIT = "nominatebill.planunit";
    /**
     * 拟提任部门
     */
    private static final String NOMINATE_COMMISSION_DEPT = "nominatebill.aadminorg.name";
    /**
     * 拟提任岗位
     */
    private static final String NOMINATE_COMMISSION_POSITION = "nominatebill.aposition.name";
    /**
     * 拟提任职务
     */
    private static final String NOMINATE_COMMISSION_JOB = "nominatebill.ajob.name";
    /**
     * 拟提任职级
     */
    private static final String NOMINATE_COMMISSION_STANDARDPOSITION = "nominatebill.astandardposition.name";
    /**
     * 拟退出部门
     */
    private static final String NOMINATE_PREVENT_DEPT = "nominatebill.dadminorg.name";
    /**
     * 拟退出岗位
     */
    private static final String NOMINATE_PREVENT_POSITION = "nominatebill.dposition.name";
    /**
     * 拟退出职务
     */
    private static final String NOMINATE_PREVENT_JOB = "nominatebill.djob.name";
    /**
     * 拟退出职级
     */
    private static final String NOMINATE_PREVENT_STANDARDPOSITION = "nominatebill.dstandardposition.name";
    /**
     * 原否决时任职部门
     */
    private static final String NOMINATE_CURRENT_DEPT = "nominatebill.badminorghis.name";
    /**
     * 原否决时任职岗位
     */
    private static final String NOMINATE_CURRENT_POSITION = "nominatebill.bpositionhis.name";
    /**
     * 原否决时任职职务
     */
    private static final String NOMINATE_CURRENT_JOB = "nominatebill.bjobhis";
    /**
     * 原否决时任职职级
     */
    private static final String NOMINATE_CURRENT_STANDARDPOSITION = "nominatebill.bstandardpositionhis";

    /**
     * 发布时间
     */
    private static final String PUBLISH_TIME = "releasetime";

    /**
     * 公示开始时间
     */
    private static final String PUBLIC_START_TIME = "pubstartdate";

    /**
     * 公示结束时间
     */
    private static final String PUBLIC_END_TIME = "pubenddate";

    /**
     * 下发时间
     */
    private static final String ISSUE_TIME = "issuetime";


    /**
     * 获取PDF地址
     *
     * @param pageId          页面标识
     * @param formId          表单标识
     * @param extParam        扩展参数
     * @param printTemplateId 打印模板id
     * @return 生成的文件url
     */
    public String buildPdfURL(String pageId, String formId, Map<String, Object> extParam, String printTemplateId) {
        // Only the first id in "ids" gets a task, though the whole extParam, other ids included,
        // still reaches setUrlCommon; an empty list makes get(0) throw IndexOutOfBoundsException,
        // and a missing "ids" entry throws NullPointerException.
        List<Object> pkIds = (List<Object>) extParam.get("ids");
        PrintTask task = buildPrintTask(pageId, formId, pkIds.get(0), printTemplateId);
        PrintWork work = new PrintWork();
        work.add(task);

        return setUrlCommon(work, pageId, extParam);
    }

    /**
     * 获取PDF地址(拟任列表-合并打印)
     *
     * @param pageId          页面标识
     * @param formId          表单标识
     * @param extParam        扩展参数
     * @param printTemplateId 打印模板id
     * @return 生成的文件url
     */
    public String buildListPdfURL(String pageId, String formId, Map<String, Object> extParam, String printTemplateId) {
        // Unlike buildPdfURL, every id becomes its own task in list order inside one PrintWork, so
        // three ids give three one-record tasks in a single print run.
        List<Object> pkIds = (List<Object>) extParam.get("ids");
        PrintWork work = new PrintWork();
        pkIds.forEach(pkId -> {
            PrintTask task = buildPrintTask(pageId, formId, pkId, printTemplateId);
            work.add(task);
        });

        return setUrlCommon(work, pageId, extParam);
    }

    /**
     * 生成的文件url公共部分
     *
     * @param work     工作
     * @param pageId   页面标识
     * @param extParam 扩展参数
     * @return 生成的文件url
     */
    private String setUrlCommon(PrintWork work, String pageId, Map<String, Object> extParam) {
        // The print language comes from the current request context, so the same template renders
        // in the language of the user making the request.
        work.setPrintLang(RequestContext.get().getLang().toString());
        work.setPageId(pageId);
        work.setExpType("pdf");
        work.setExtParam(extParam);
        // The print result must carry at least one attachment detail, because only index 0 is read
        // next; an empty detail list throws IndexOutOfBoundsException and any further attachments
        // are not linked.
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(work);
        PrtAttach.AttachDetail attachDetail = prtAttach.getAttachDetail().get(0);
        String attachId = attachDetail.getAttachId();
        String taskId = prtAttach.getTaskId();
        // The task id and attachment id are filled into the download API path under the domain
        // context URL; the prefix is joined into the format string itself, so it is parsed as part
        // of the pattern.
        return String.format(UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s", taskId, attachId);
    }

    /**
     * 获取pkid
     *
     * @param dataEntity           数据实体
     * @param pdfTemplateNumberKey pdf模板编码字段
     * @return {@code List<Object>}
     */
    public List<Object> getPkIdList(DynamicObject dataEntity, String pdfTemplateNumberKey) {
        // 根据批次查询单据
        DynamicObject[] releaseBills = RELEASE_BILL_APPLICATION_SERVICE.getByPubBatchNum("id", dataEntity.getString(pdfTemplateNumberKey));
        // When no release bill shares the batch number read from the given field, the entity's own
        // primary key is used, so the returned list is never empty; otherwise it holds the ids of
        // every bill in that batch, e.g. a batch of three bills gives three ids.
        List<Object> selectList = Lists.newArrayList();
        if (HRArrayUtils.isEmpty(releaseBills)) {
            selectList.add(dataEntity.getPkValue());
        } else {
            List<Long> pkIdList = Arrays.stream(releaseBills).map(
                    value -> value.getLong("id")
            ).collect(Collectors.toList());
            selectList.addAll(pkIdList);
        }
        return selectList;
    }

    /**
     * 创建pdf打印的扩展参数
     *
     * @param dataEntity
     * @param pkIdList
     * @param targetEntityName
     * @return
     */
    public Map<String, Object> createPdfExtParam(DynamicObject dataEntity, List<Object> pkIdList, String targetEntityName) {
        // Delegates unchanged, so the shape of the map, including its "ids" entry read by the URL
        // builders, is set by NominateAttachmentApplicationService.
        return NominateAttachmentApplicationService.createPdfExtParam(dataEntity, pkIdList, targetEntityName);
    }


    /**
     * 构建打印任务对象
     *
     * @param pageId     页面标识
     * @param formId     表单标识
     * @param pkId       主键id
     * @param templateId 模板id
     * @return {@link PrintTask}
     */
    private PrintTask buildPrintTask(String pageId, String formId, Object pkId, String templateId) {
        // Each task prints one record with print type "billForm" against the given form and
        // template; buildListPdfURL relies on this one-key-per-task shape to merge several
        // records.
        PrintTask task = new PrintTask();
        task.setFormId(formId);
        task.setTplId(templateId);
        task.setPageId(pageId);
        task.setPrintType("billForm");
        // Template metadata is looked up on every call, so a list print of N ids performs N
        // lookups of the same template.
        PrintMetadata printMetadata = PrintMetadataUtil.getPrintMetadata(templateId);
        task.setMetadata(printMetadata);
        task.setPkIds(Collections.singletonList(pkId));
        return task;
    }

    /**
     * 文件预览
     *
     * @param view   视图
     * @param pdfUrl pdf地址
     */
    public void previewFile(IFormView view, String pdfUrl) {
        // Defaults to a modal preview.
        this.previewFile(view, pdfUrl, ShowType.Modal);
    }

    public void previewFile(IFormView view, String pdfUrl, ShowType showType) {
        // An empty or null URL opens nothing and raises no error, so callers need not check the
        // URL themselves.
        if (!HRStringUtils.isEmpty(pdfUrl)) {
            FormShowParameter para = new FormShowParameter();
            para.setFormId("bos_printpreview");
            para.getOpenStyle().setShowType(showType);
            Map<String, String> reservedSpace = Maps.newHashMap();
            // The flag goes into the open style's custom parameters, while the PDF address travels
            // separately as the form's "src" custom parameter.
            reservedSpace.put("reservedSpace", "true");
            para.getOpenStyle().setCustParam(reservedSpace);
            para.setCustomParam("src", pdfUrl);
            view.showForm(para);
        }
    }

    /**
     * 获取公告单
     *
     * @param extParam
     * @param mark
     * @return
     */
    public Map<String, List<DynamicObject>> getReleaseBills(Map<String, Object> extParam, String mark) {
        // 返回结果
        Map<String, List<DynamicObject>> resultMap = new HashMap<>(16);
        // The field list is built before the null checks; seventeen paths are common to all marks,
        // then one extra for the release mark, six for publicity and one for any other mark.
        List<String> selectProperties = new ArrayList<>(30);
        // 拟提任部门
        selectProperties.add(NOMINATE_COMMISSION_DEPT);
        // 拟提任职位
        selectProperties.add(NOMINATE_COMMISSION_POSITION);
        // 拟提任职务
        selectProperties.add(NOMINATE_COMMISSION_JOB);
        // 拟提任职级
        selectProperties.add(NOMINATE_COMMISSION_STANDARDPOSITION);
        // 拟退出部门
        selectProperties.add(NOMINATE_PREVENT_DEPT);
        // 拟退出职位
        selectProperties.add(NOMINATE_PREVENT_POSITION);
        // 拟任单
        selectProperties.add("nominatebill");
        // 姓名
        selectProperties.add(NOMINATE_PERSON_NAME);
        // 工号
        selectProperties.add(NOMINATE_PERSON_NUMBER);
        // 任职日期
        selectProperties.add(NOMINATE_APPOINTDATE);
        // 申请类型
        selectProperties.add(NOMINATE_APPLYKIND);
        // 拟任岗位
        selectProperties.add(NOMINATE_DPOSITION);
        // 拟任职务
        selectProperties.add(NOMINATE_DJOB);
        // 拟任职级
        selectProperties.add(NOMINATE_DSTANDARDPOSITION);
        // 计划数值
        selectProperties.add(NOMINATE_PLAN_NUMBER);
        // 计划单位
        selectProperties.add(NOMINATE_PLAN_UNIT);
        //人员id
        selectProperties.add(NOMINATE_PERSON);
        // 判断查询对应单据字段
        if ("cadm_appointrelease".equals(mark)) {
            // 发布时间
            selectProperties.add(PUBLISH_TIME);
        } else if ("cadm_publicity".equals(mark)) {
            // 原否决时任职部门
            selectProperties.add(NOMINATE_CURRENT_DEPT);
            // 原否决时任职岗位
            selectProperties.add(NOMINATE_CURRENT_POSITION);
            // 原否决时任职职务
            selectProperties.add(NOMINATE_CURRENT_JOB);
            // 原否决时任职职级
            selectProperties.add(NOMINATE_CURRENT_STANDARDPOSITION);
            // 公示开始时间
            selectProperties.add(PUBLIC_START_TIME);
            // 公示结束时间
            selectProperties.add(PUBLIC_END_TIME);
        } else {
            // 下发时间
            selectProperties.add(ISSUE_TIME);
        }
        // 传入的主键id集合为空返回空
        if (null == extParam) {
            // A null extParam or a missing "ids" entry yields an empty, mutable map instead of an
            // exception.
            return resultMap;
        }
        Object ids = extParam.get("ids");
        if (null == ids) {
            return resultMap;
        }
        DynamicObject[] releaseBills;
        // Any mark other than the two named values, including null, falls through to the
        // issue-bill query, so an unrecognised mark still returns issue bills.
        if ("cadm_appointrelease".equals(mark)) {
            // 发布单
            releaseBills = RELEASE_BILL_APPLICATION_SERVICE.queryReleaseBills(String.join(",", selectProperties), (List<Object>) ids);
        } else if ("cadm_publicity".equals(mark)) {
            // 公示单
            releaseBills = PUBLICITY_BILL_APPLICATION_SERVICE.queryPublicityBillById(String.join(",", selectProperties), (List<Object>) ids);
        } else {
            // 下发单
            releaseBills = ISSUE_BILL_APPLICATION_SERVICE.queryIssueBillById(String.join(",", selectProperties), (List<Object>) ids);
        }
        // Bills are grouped by the nominate bill's apply kind string; a row whose apply kind comes
        // back null makes Collectors.groupingBy throw NullPointerException.
        return Arrays.stream(releaseBills).collect(Collectors.groupingBy(releaseBill -> releaseBill.getString("nominatebill.applykind")));
    }

    /**
     * 解析为bo
     *
     * @param list
     * @return
     */
    public List<CommissionPersonBo> parseToBo(List<DynamicObject> list) {
        // A null or empty input returns an empty list, so callers can pass a missing group from
        // getReleaseBills directly.
        List<CommissionPersonBo> boList = new ArrayList<>();
        if (CollectionUtils.isEmpty(list)) {
            return boList;
        }
        list.forEach(dynamicObject -> {
            CommissionPersonBo commissionPersonBo = new CommissionPersonBo();
            // 拟提任部门名称
            String commissionDeptName = HRStringUtils.isEmpty(dynamicObject.getString(NOMINATE_COMMISSION_DEPT))?"":dynamicObject.getString(NOMINATE_COMMISSION_DEPT);
            // 拟提任职位名称
            String commissionPositionName = dynamicObject.getString(NOMINATE_COMMISSION_POSITION);
            // The proposed position name falls back from position to job to standard position,
            // e.g. an empty position with job "Manager" yields "Manager"; unlike the department
            // and exit chains, no final empty-string substitution is applied.
            if (HRStringUtils.isEmpty(commissionPositionName)){
                commissionPositionName = dynamicObject.getString(NOMINATE_COMMISSION_JOB);
            }
            if (HRStringUtils.isEmpty(commissionPositionName)) {
                commissionPositionName = dynamicObject.getString(NOMINATE_COMMISSION_STANDARDPOSITION);
            }
            // 拟退出部门名称
            String preventDeptName = HRStringUtils.isEmpty(dynamicObject.getString(NOMINATE_PREVENT_DEPT))?"":dynamicObject.getString(NOMINATE_PREVENT_DEPT);
            // 拟退出职位名称
            String preventPositionName = dynamicObject.getString(NOMINATE_PREVENT_POSITION);
            // The exit position, job and standard position constants hold the same paths as the
            // proposed d-prefixed fields, so this chain reads the same values as
            // NOMINATE_DPOSITION, NOMINATE_DJOB and NOMINATE_DSTANDARDPOSITION.
            if (HRStringUtils.isEmpty(preventPositionName)){
                preventPositionName = dynamicObject.getString(NOMINATE_PREVENT_JOB);
            }
            if (HRStringUtils.isEmpty(preventPositionName)){
                preventPositionName = HRStringUtils.isEmpty(dynamicObject.getString(NOMINATE_PREVENT_STANDARDPOSITION)) ? "" : dynamicObject.getString(NOMINATE_PREVENT_STANDARDPOSITION);
            }
            // 人员ID
            long personId = dynamicObject.getLong(NOMINATE_PERSON);
            // 拟任人姓名
            String personName = HRStringUtils.isEmpty(dynamicObject.getString(NOMINATE_PERSON_NAME))?"":dynamicObject.getString(NOMINATE_PERSON_NAME);
            commissionPersonBo.setPersonName(personName);
            commissionPersonBo.setCommissionDeptName(commissionDeptName);
            commissionPersonBo.setCommissionPositionName(commissionPositionName);
            commissionPersonBo.setPreventDeptName(preventDeptName);
            commissionPersonBo.setPreventPositionName(preventPositionName);
            // 原否决时任职部门
            String currentDept = HRStringUtils.isEmpty(dynamicObject.getString(NOMINATE_CURRENT_DEPT))? "": dynamicObject.getString(NOMINATE_CURRENT_DEPT);
            commissionPersonBo.setCurrentDept(currentDept);
            // 原否决时任职岗位
            String currentPosition = HRStringUtils.isEmpty(dynamicObject.getString(NOMINATE_CURRENT_POSITION))? "": dynamicObject.getString(NOMINATE_CURRENT_POSITION);
            commissionPersonBo.setCurrentPosition(currentPosition);
            commissionPersonBo.setPersonId(personId);
            // 计划数值
            commissionPersonBo.setPlanNum(dynamicObject.getInt(NOMINATE_PLAN_NUMBER));
            // 计划单位：空或20为个月，10为天，其余为年
            String unit = HRStringUtils.isEmpty(dynamicObject.getString(NOMINATE_PLAN_UNIT)) || "20".equals(dynamicObject.getString(NOMINATE_PLAN_UNIT)) ? ResManager.loadKDString("个月", "PrintFormService_3", "tdc-cadm-formplugin", new Object[0]) : "10".equals(dynamicObject.getString(NOMINATE_PLAN_UNIT)) ? ResManager.loadKDString("天", "PrintFormService_4", "tdc-cadm-formplugin", new Object[0]) : ResManager.loadKDString("年", "PrintFormService_5", "tdc-cadm-formplugin", new Object[0]);
            commissionPersonBo.setPlanUnit(unit);
            boList.add(commissionPersonBo);
        });
        return boList;
    }


    /**
     * 获取根组织名称
     *
     * @return {@code String}
     */
    public String getOrgRootName() {
        // The root organization id is fetched and the tree parameter built before the cache check,
        // so this lookup runs on every call even when a cached name is returned.
        OrgTreeParam orgTreeParam = new OrgTreeParam();
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        orgTreeParam.setId(rootOrgId);
        // The cached name lives in the static THREAD_LOCAL, so it is shared by all instances on
        // the same thread; nothing in this class removes it.
        String company = THREAD_LOCAL.get();
        if (HRStringUtils.isNotEmpty(company)) {
            return company;
        }
        Map<String, Object> treeRootNodeMapById = OrgUnitServiceHelper.getTreeRootNodeMapById(orgTreeParam);
        // A null tree map returns null without caching, so the next call on the thread queries
        // again.
        if (null == treeRootNodeMapById) {
            return null;
        }
        company = treeRootNodeMapById.get("name") == null ? null : treeRootNodeMapById.get("name").toString();
        // Only a non-empty name is cached; an empty or missing name is returned as is and looked
        // up again next time.
        if (HRStringUtils.isNotEmpty(company)) {
            THREAD_LOCAL.set(company);
        }
        return company;
    }

    /**
     * 获取标准时间
     * xxxx年xx月xx日
     *
     * @param date 日期
     * @return {@code String}
     */
    public String getCommonDate(Date date) {
        // A null date yields an empty string so templates print a blank field.
        if (null == date) {
            return "";
        }
        String publishDateStr = DateUtils.formatDate(date);
        // The formatted date is split on "-" and its first three parts are used as year, month and
        // day; a result with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] split = publishDateStr.split("-");
        // The pattern is loaded from the tdc-cadm-opplugin resource project, not
        // tdc-cadm-formplugin like this class's other strings, with the three parts filling {0},
        // {1} and {2}.
        return ResManager.loadKDString("{0}年{1}月{2}日", "PrintFormService_0", "tdc-cadm-opplugin", new Object[]{split[0], split[1], split[2]});
    }
}
