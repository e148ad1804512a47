/*
 * Builds the single data row for a print template's custom data source that matches
 * PUBLICITY_PRINT_MARK, turning released publicity bills into printable text. loadCustomData
 * filters by data source name and always clears PrintFormService.THREAD_LOCAL afterwards.
 * constructData fetches appointment and dismissal bills through PrintFormService, converts them to
 * CommissionPersonBo rows, and fills the title, content, org and optional date fields. getTitle
 * picks a heading from which bill kinds are present. appendPublicityPrintContent enriches each
 * person's rows with base, education and political data from ExternalDataService, and commonAppend
 * renders one localized sentence per row.
 */
package kd.tdc.cadm.formplugin.web.publicity;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.common.bo.CommissionPersonBo;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;

/**
 * @Description 公示自定义控件 插件 从模板默认取数场景
 */
public class PublicityPrintPlugin extends AbstractPrintPlugin {

    private static final PrintFormService PRINT_FORM_SERVICE = ServiceFactory.getService(PrintFormService.class);
    /**
     * Data source name this plugin answers to; loadCustomData leaves any other custom data source
     * untouched.
     */
    private static final String PUBLICITY_PRINT_MARK = "publictiy";
    /**
     * Keys passed to commonAppend to select the sentence format; COMMISSION_AND_PREVENT, like any
     * unknown key, falls into its final branch, which dismisses from the old post and proposes the
     * new one.
     */
    private static final String COMMISSION_TEMPLATE = "commission";
    private static final String PREVENT_TEMPLATE = "prevent";
    private static final String COMMISSION_AND_PREVENT = "commissionAndPrevent";

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        super.loadCustomData(evt);
        // 获取模版的私有数据源
        final CustomDataSource dataSource = evt.getDataSource();
        // Events for other data sources return before any bill lookup is made or any row is added.
        if (!PUBLICITY_PRINT_MARK.equals(dataSource.getDsName())) {
            return;
        }
        try {
            // 处理私有数据
            constructData(evt);
        } finally {
            // Runs even when constructData throws, so whatever PrintFormService keeps in its
            // thread-local is not left on the thread for later work.
            PrintFormService.THREAD_LOCAL.remove();
        }
    }

    private void constructData(CustomDataLoadEvent evt) {
        List<DataRowSet> customDataRows = evt.getCustomDataRows();
        // 获取上下文
        Map<String, Object> extParam = getExtParam();
        // 获取发布单据
        Map<String, List<DynamicObject>> resultMap = PRINT_FORM_SERVICE.getReleaseBills(extParam, "cadm_publicity");
        // The bills map is keyed by ApplyKindEnum numbers: APPOINT entries feed the appointment
        // text and DISMISS entries the dismissal text, and either list may be missing.
        List<DynamicObject> commissionList = resultMap.get(ApplyKindEnum.APPOINT.getNumber());
        List<DynamicObject> preventList = resultMap.get(ApplyKindEnum.DISMISS.getNumber());
        // With neither kind present no row is added, so the template gets an empty data set
        // instead of a title with no content.
        if (CollectionUtils.isEmpty(commissionList) && CollectionUtils.isEmpty(preventList)) {
            return;
        }
        // 解析出多行bo对象
        List<CommissionPersonBo> boList = PRINT_FORM_SERVICE.parseToBo(commissionList);
        boList.addAll(PRINT_FORM_SERVICE.parseToBo(preventList));
        String content = this.appendPublicityPrintContent(boList, commissionList, preventList);
        DataRowSet dataRowSet = new DataRowSet();
        String title = getTitle(commissionList, preventList);
        dataRowSet.put("title", new TextField(title));
        dataRowSet.put("content", new TextField(content));
        dataRowSet.put("org", new TextField(PRINT_FORM_SERVICE.getOrgRootName()));
        // Publicity dates come from the print context; a missing date leaves its field out of the
        // row instead of printing an empty value.
        Date startDate = (Date) extParam.get("pubstartdate");
        Date endDate = (Date) extParam.get("pubenddate");
        if (null != startDate) {
            dataRowSet.put("publicStartDate", new TextField(PRINT_FORM_SERVICE.getCommonDate(startDate)));
        }
        if (null != endDate) {
            dataRowSet.put("publicEndDate", new TextField(PRINT_FORM_SERVICE.getCommonDate(endDate)));
        }
        customDataRows.add(dataRowSet);
    }

    /**
     * The title depends only on which lists are non-empty. Dismissals alone give the dismissal
     * heading, appointments alone give the appointment heading, and both or neither give the
     * combined heading. For example, two appointment bills and no dismissal bills yield the
     * appointment heading with the root org name in {0}.
     */
    public String getTitle(List<DynamicObject> commissionList, List<DynamicObject> preventList) {
        String company = PRINT_FORM_SERVICE.getOrgRootName();
        // Without a root org name the title is blank, rather than a heading with an empty
        // placeholder.
        if (HRStringUtils.isEmpty(company)) {
            return "";
        }
        String title;
        if (!CollectionUtils.isEmpty(preventList) && CollectionUtils.isEmpty(commissionList)) {
            title = ResManager.loadKDString("关于{0}的人事免职公示", "PublicityPrintPlugin_2", "tdc-cadm-formplugin", new Object[]{company});
        } else if (CollectionUtils.isEmpty(preventList) && !CollectionUtils.isEmpty(commissionList)) {
            title = ResManager.loadKDString("关于{0}的人事任命公示", "PublicityPrintPlugin_1", "tdc-cadm-formplugin", new Object[]{company});
        } else {
            title = ResManager.loadKDString("关于{0}的人事任免公示", "PublicityPrintPlugin_0", "tdc-cadm-formplugin", new Object[]{company});
        }
        return String.format(title, company);
    }

    /**
     * @Description 拼接公示打印内容信息
     */
    private String appendPublicityPrintContent(List<CommissionPersonBo> boList, List<DynamicObject> commissionList, List<DynamicObject> preventList) {
        // personIdSet drives the three external lookups, while boMap groups the rows so each
        // person's external data is fetched once and copied onto all of that person's rows.
        Set<Long> personIdSet = boList.stream().map(CommissionPersonBo::getPersonId).collect(Collectors.toSet());
        Map<Long, List<CommissionPersonBo>> boMap = boList.stream().collect(Collectors.groupingBy(CommissionPersonBo::getPersonId));
        // 查询外部人员数据
        Map<Long, CommissionPersonBo> personBaseInfoMap = ExternalDataService.getPersonBaseInfo(personIdSet);
        Map<Long, CommissionPersonBo> educationInfoMap = ExternalDataService.getEducationInfoList(personIdSet);
        Map<Long, CommissionPersonBo> politicInfoMap = ExternalDataService.getPoliticInfoList(personIdSet);
        StringBuilder contentBuilder = new StringBuilder();
        // Iteration follows the grouping map, so people are not guaranteed to appear in bill
        // order; a person's own rows keep their list order.
        boMap.forEach((personId, list) -> {
            CommissionPersonBo commissionPersonBo = personBaseInfoMap.get(personId);
            String personGender = commissionPersonBo.getPersonGender();
            String personName = commissionPersonBo.getPersonName();
            String number = commissionPersonBo.getNumber();
            // Blank birthday and nation values become empty strings before they are copied onto
            // each row.
            String birthDay = HRStringUtils.isBlank(commissionPersonBo.getBirthDay()) ? "" : commissionPersonBo.getBirthDay();
            String nation = HRStringUtils.isBlank(commissionPersonBo.getNation()) ? "" : commissionPersonBo.getNation();
            CommissionPersonBo educationBo = educationInfoMap.get(personId);
            CommissionPersonBo politicBo = politicInfoMap.get(personId);
            list.forEach(bo -> {
                bo.setPersonGender(personGender);
                bo.setPersonName(personName);
                bo.setNumber(number);
                bo.setBirthDay(birthDay);
                bo.setNation(nation);
                // Education and political data are optional per person; when they are absent, the
                // row keeps whatever value it already had.
                if (null != educationBo) {
                    bo.setHighLeve(educationBo.getHighLeve());
                }
                if (null != politicBo) {
                    bo.setPolitic(politicBo.getPolitic());
                }
                String preventPositionName = bo.getPreventPositionName();
                String replace;
                // The sentence is chosen per row. With only dismissal bills, every row uses the
                // dismissal sentence. With only appointment bills, a row that has a dismissed
                // position name uses the combined sentence, and any other row uses the appointment
                // one. With both kinds, a row without a dismissal position id is treated as an
                // appointment and any other row as a dismissal.
                if (CollectionUtils.isEmpty(commissionList) && !CollectionUtils.isEmpty(preventList)) {
                    replace = this.commonAppend(bo, PREVENT_TEMPLATE);
                } else if (!CollectionUtils.isEmpty(commissionList) && CollectionUtils.isEmpty(preventList)) {
                    if (HRStringUtils.isEmpty(preventPositionName)) {
                        replace = this.commonAppend(bo, COMMISSION_TEMPLATE);
                    } else {
                        replace = this.commonAppend(bo, COMMISSION_AND_PREVENT);
                    }
                } else {
                    if (HRStringUtils.isEmpty(bo.getPreventPositionId())) {
                        // 任命
                        replace = this.commonAppend(bo, COMMISSION_TEMPLATE);
                    } else {
                        replace = this.commonAppend(bo, PREVENT_TEMPLATE);
                    }
                }
                // Two line separators follow every sentence, leaving a blank line between entries
                // and after the last one.
                contentBuilder.append(replace).append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"));
            });
        });
        return contentBuilder.toString();
    }

    /**
     * Each field is normalized to an empty string first, so a missing value never prints as null.
     * The appointment format takes eleven arguments: name, number, gender, nation, birthday,
     * education, political status, current post and proposed post. The dismissal format takes
     * three: name, dismissed department and dismissed position. The final format takes eleven,
     * with the dismissed post in place of the current one.
     */
    private String commonAppend(CommissionPersonBo bo, String template) {
        String preventDeptName = HRStringUtils.isEmpty(bo.getPreventDeptName()) ? "" : bo.getPreventDeptName();
        String preventPositionName = HRStringUtils.isEmpty(bo.getPreventPositionName()) ? "" : bo.getPreventPositionName();
        String currentDept = HRStringUtils.isEmpty(bo.getCurrentDept()) ? "" : bo.getCurrentDept();
        String currentPosition = HRStringUtils.isEmpty(bo.getCurrentPosition()) ? "" : bo.getCurrentPosition();
        String commissionDeptName = HRStringUtils.isEmpty(bo.getCommissionDeptName()) ? "" : bo.getCommissionDeptName();
        String commissionPositionName = HRStringUtils.isEmpty(bo.getCommissionPositionName()) ? "" : bo.getCommissionPositionName();
        String personGender = HRStringUtils.isEmpty(bo.getPersonGender()) ? "" : bo.getPersonGender();
        String personName = HRStringUtils.isEmpty(bo.getPersonName()) ? "" : bo.getPersonName();
        String number = HRStringUtils.isEmpty(bo.getNumber()) ? "" : bo.getNumber();
        String birthDay = HRStringUtils.isEmpty(bo.getBirthDay()) ? "" : bo.getBirthDay();
        String nation = HRStringUtils.isEmpty(bo.getNation()) ? "" : bo.getNation();
        String highLeve = HRStringUtils.isEmpty(bo.getHighLeve()) ? "" : bo.getHighLeve();
        String politic = HRStringUtils.isEmpty(bo.getPolitic()) ? "" : bo.getPolitic();
        if (COMMISSION_TEMPLATE.equals(template)) {
            return ResManager.loadKDString("{0}，{1}，{2}，{3}，{4}出生，{5}，{6}，现任{7}{8}，拟任{9}{10}。",
                    "PublicityPrintPlugin_3", "tdc-cadm-formplugin",
                    new Object[]{personName, number, personGender, nation, birthDay, highLeve, politic, currentDept, currentPosition, commissionDeptName, commissionPositionName});
        } else if (PREVENT_TEMPLATE.equals(template)) {
            return ResManager.loadKDString(" 免去{0}的{1}{2}职务。", "PublicityPrintPlugin_4", "tdc-cadm-formplugin",
                    new Object[]{personName, preventDeptName, preventPositionName});
        } else {
            return ResManager.loadKDString("{0}，{1}，{2}，{3}，{4}出生，{5}，{6}，免去现任的{7}{8}职务，拟任{9}{10}。", "PublicityPrintPlugin_5", "tdc-cadm-formplugin",
                    new Object[]{personName, number, personGender, nation, birthDay, highLeve, politic, preventDeptName, preventPositionName,
                            commissionDeptName, commissionPositionName});
        }
    }
}
