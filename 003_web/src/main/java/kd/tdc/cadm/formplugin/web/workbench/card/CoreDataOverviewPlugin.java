/*
 * Fills a workbench card with counts for the current user and turns those counts into drill-down
 * lists. At bind time it loads tenure-status totals, probation and tenure-expiry counts for a
 * selectable date window, a pie chart of appointment types still in the appointing status, and a
 * three-row grid of open bills by bill type and deadline band. The chosen window is kept in the
 * page cache under currentTimeRange, so a click on a count label rebuilds the same filters that
 * produced the number. A grid cell click maps the column to a bill entity and the row to a
 * deadline band, then opens that entity's list with matching filters.
 */
package kd.tdc.cadm.formplugin.web.workbench.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ShowType;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.AuditBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.util.DateUtil;

/**
 * 核心数据概览
 */
public class CoreDataOverviewPlugin extends HRDynamicFormBasePlugin implements CellClickListener {
    private static final Log logger = LogFactory.getLog(CoreDataOverviewPlugin.class);
    /**
     * Service handles are resolved once when the class loads and are shared by every plugin
     * instance; each query below passes the current user's id together with the same permission
     * argument.
     */
    private static final TenureApplicationService tenureApplicationService = ServiceFactory.getService(TenureApplicationService.class);
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final AuditBillApplicationService auditBillApplicationService = ServiceFactory.getService(AuditBillApplicationService.class);
    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);
    private static final ReviewBillApplicationService reviewBillApplicationService = ServiceFactory.getService(ReviewBillApplicationService.class);
    private static final PublicityBillApplicationService publicityBillApplicationService = ServiceFactory.getService(PublicityBillApplicationService.class);
    private static final IssueBillApplicationService issueBillApplicationService = ServiceFactory.getService(IssueBillApplicationService.class);
    private static final ReleaseBillApplicationService releaseBillApplicationService = ServiceFactory.getService(ReleaseBillApplicationService.class);
    /**
     * Used only by the pie chart, to list system-preset appointment types when there is no data to
     * draw.
     */
    private static final HRBaseServiceHelper TDCS_APPOINTTYPE_HELPER = new HRBaseServiceHelper("hbss_appointtype");
    /**
     * Foreground colour of the desc cell for each grid row index: 0 is the total row, 1 due today,
     * 2 overdue. loadEntryEntityData looks it up by loop index, so there must be one entry per
     * created row.
     */
    private static HashMap<Integer, String> colorMap = new HashMap<>(4);
    /**
     * The four time-window button keys; changeBtnColor walks this list so that exactly one of them
     * follows the theme.
     */
    private static List<String> btnList;
    /**
     * Maps a grid column field key to the bill entity that its cells drill into. Keys not listed
     * here, such as desc, map to null, and cellClick then opens nothing.
     */
    private static Map<String, String> entityNumMap = new HashMap<>(16);

    static {
        colorMap.put(0, "#212121");
        colorMap.put(1, "#FF991C");
        colorMap.put(2, "#FB2323");

        btnList = Arrays.asList("today", "threedays", "sevendays", "all");

        entityNumMap.put("appointaudit", "cadm_appointaudit");
        entityNumMap.put("examine", "cadm_examinebill");
        entityNumMap.put("review", "cadm_reviewbill");
        entityNumMap.put("pub", "cadm_publicity");
        entityNumMap.put("issue", "cadm_appointissue");
        entityNumMap.put("release", "cadm_appointrelease");

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The four window buttons switch the date range and the four count labels open drill-down
        // lists; click handles all eight keys.
        addClickListeners("today", "threedays", "sevendays", "all", "pending", "delay", "refuse", "expiration");

        // Cell clicks on the pending-bill grid are routed to cellClick on this same plugin
        // instance.
        EntryGrid entryGrid = getView().getControl("entryentity");
        entryGrid.addCellClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 定任情况统计
        loadTenureData();

        // 入口处理
        loadFocusData("sevendays");
        // The initial window is sevendays, so that button alone gets followTheme here, matching
        // the counts that loadFocusData has just loaded.
        HashMap<String, Object> customStyles = new HashMap<String, Object>(1);
        customStyles.put("followTheme", Boolean.TRUE);
        getView().updateControlMetadata("sevendays", customStyles);
        getPageCache().put("currentTimeRange", "sevendays");

        // 任免类型分析
        loadAppointmentTypeData();

        // 入口事项处理
        loadEntryEntityData();

    }

    /**
     * 定任情况统计
     */
    private void loadTenureData() {
        // Every tenure status is requested and grouped, but only three of the resulting counts are
        // written to the form.
        List<String> statusList = Arrays.stream(TenureStatusEnum.values()).map(TenureStatusEnum::getNumber).collect(Collectors.toList());

        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject[] tenureData = tenureApplicationService.queryByPermission("tenurestatus", currUserId, statusList, "47150e89000000ac");
        // Groups records by status code, e.g. records with statuses A, A and B give {A=2, B=1}. A
        // status with no records has no key at all, which getMapData turns into 0.
        Map<String, Long> statusMap = Arrays.stream(tenureData).collect(Collectors.groupingBy(tenureObj -> tenureObj.getString("tenurestatus"), Collectors.counting()));

        // The three count fields receive long values; a status missing from the result shows 0
        // rather than staying empty.
        this.getModel().setValue("assumenum", getMapData(statusMap, TenureStatusEnum.ASSUME.getNumber()));
        this.getModel().setValue("probationnum", getMapData(statusMap, TenureStatusEnum.PROBATION.getNumber()));
        this.getModel().setValue("leavenum", getMapData(statusMap, TenureStatusEnum.LEAVE.getNumber()));
    }

    /**
     * 入口处理加载数据
     */
    private void loadFocusData(String type) {
        long userId = RequestContext.get().getCurrUserId();

        List<QFilter> pendingFilters = getPendingFilters(type);
        // Each count is the length of the full result array for the window's filters. Pending,
        // delay and refusal read probation records, while expiration uses a separate tenure query
        // method.
        DynamicObject[] pendingArr = tenureApplicationService.queryProbationByPermission("id", userId, pendingFilters, "47150e89000000ac");
        Label pending = this.getControl("pending");
        pending.setText(pendingArr.length + "");

        List<QFilter> delayFilters = getDelayFilters(type);
        DynamicObject[] delayArr = tenureApplicationService.queryProbationByPermission("id", userId, delayFilters, "47150e89000000ac");
        Label delay = this.getControl("delay");
        delay.setText(delayArr.length + "");

        List<QFilter> refuseFilters = getRefuseFilters(type);
        DynamicObject[] refuseArr = tenureApplicationService.queryProbationByPermission("id", userId, refuseFilters, "47150e89000000ac");
        Label refuse = this.getControl("refuse");
        refuse.setText(refuseArr.length + "");

        List<QFilter> expireFilters = getExpireFilters(type);
        DynamicObject[] expirationData = tenureApplicationService.queryByPermissionAndQFilters("id", userId, expireFilters, "47150e89000000ac");
        Label expiration = this.getControl("expiration");
        expiration.setText(expirationData.length + "");

        // Remembering the window lets the count-label clicks rebuild the exact filters behind the
        // numbers now on screen.
        getPageCache().put("currentTimeRange", type);
    }

    /**
     * A null map or a missing key both yield 0; otherwise the boxed count is unboxed and returned.
     */
    private long getMapData(Map<String, Long> map, String key) {
        if (map == null) {
            return 0;
        }

        return (map.get(key) == null) ? 0 : map.get(key);
    }

    /**
     * Returns startDate and endDate keys describing a half-open window that starts at local
     * midnight today. today and duetoday span one day, threedays three and sevendays seven; e.g.
     * threedays on 10 March gives [10 March 00:00, 13 March 00:00). all returns an empty map, so
     * both dates read back as null and callers add no date condition. overdue gives a null start
     * and an end of now. Any other value, including null or empty, leaves a start at midnight and
     * a null end, which callers also treat as no date window.
     */
    private Map<String, Date> getTimeRange(String type) {
        Map<String, Date> map = new HashMap<>(2);
        if ("all".equals(type)) {
            return map;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDate = calendar.getTime();

        Date endDate = null;
        if ("today".equals(type)) {
            // Adding to DAY_OF_WEEK moves the date forward by whole days, rolling into the next
            // month or year where needed.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            endDate = calendar.getTime();
        } else if ("threedays".equals(type)) {
            calendar.add(Calendar.DAY_OF_WEEK, 3);
            endDate = calendar.getTime();
        } else if ("sevendays".equals(type)) {
            calendar.add(Calendar.DAY_OF_WEEK, 7);
            endDate = calendar.getTime();
        } else if ("duetoday".equals(type)) {
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            endDate = calendar.getTime();
        } else if ("overdue".equals(type)) {
            // overdue drops the midnight start, so everything before this exact instant falls
            // inside the window.
            startDate = null;
            endDate = new Date();
        }

        map.put("startDate", startDate);
        map.put("endDate", endDate);
        return map;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // Read before any branch runs: the count labels filter with the window that was last
        // loaded, not one chosen in this click. With no cache entry, getTimeRange gives no end
        // date and the list opens with no date condition.
        String currentTimeRangeType = (String) getPageCache().get("currentTimeRange");

        // A window button first reloads all four counts and then moves the highlight onto itself.
        if ("today".equals(key)) {
            loadFocusData("today");
            changeBtnColor("today");
        }
        if ("threedays".equals(key)) {
            loadFocusData("threedays");
            changeBtnColor("threedays");
        }
        if ("sevendays".equals(key)) {
            loadFocusData("sevendays");
            changeBtnColor("sevendays");
        }
        if ("all".equals(key)) {
            loadFocusData("all");
            changeBtnColor("all");
        }
        // Each count label opens its list in a new tab. The three probation counts open
        // cadm_probation and the expiration count opens cadm_tenure.
        if ("pending".equals(key)) {
            List<QFilter> pendingFilters = getPendingFilters(currentTimeRangeType);
            showFormByQFilter("cadm_probation", pendingFilters);
        }
        if ("delay".equals(key)) {
            List<QFilter> delayFilters = getDelayFilters(currentTimeRangeType);
            showFormByQFilter("cadm_probation", delayFilters);
        }
        if ("refuse".equals(key)) {
            List<QFilter> refuseFilters = getRefuseFilters(currentTimeRangeType);
            showFormByQFilter("cadm_probation", refuseFilters);
        }
        if ("expiration".equals(key)) {
            List<QFilter> expireFilters = getExpireFilters(currentTimeRangeType);
            showFormByQFilter("cadm_tenure", expireFilters);
        }
    }

    /**
     * Opens the generic bos_list form showing the given bill entity. The filters are appended to
     * the list filter parameter so that the list is already narrowed when it opens, and it opens
     * as a new main tab page.
     */
    private void showFormByQFilter(String formId, List<QFilter> qFilterList) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        // The parameter's own filter list is modified in place; the caller's filters are added to
        // it after any it already holds.
        List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
        qFilters.addAll(qFilterList);

        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        getView().showForm(parameter);
    }

    /**
     * Sets followTheme to true on the matching button and false on the other three, so only one
     * window looks selected. A key that is not in btnList turns all four off.
     */
    public void changeBtnColor(String btn) {
        btnList.forEach(btnKey -> {
            HashMap<String, Object> customStyles = new HashMap<>(1);
            customStyles.put("followTheme", btnKey.equals(btn));
            getView().updateControlMetadata(btnKey, customStyles);
        });
    }


    /**
     * Counts appointment records in the ING_APPOINT status by appointment type name and draws them
     * as a ring pie with a vertical, scrolling legend. Records with a blank type name are skipped.
     */
    private void loadAppointmentTypeData() {
        logger.info("begin loadAppointmentTypeData");

        PieChart piechartap = getControl("piechartap");

        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject[] appointTypes = nominateApplicationService.queryNominateByPermission("appointtype.name", currUserId, Collections.singletonList(AppointStatusEnum.ING_APPOINT.getVal()), "47150e89000000ac");

        Map<String, Long> map = Arrays.stream(appointTypes).filter(appointTypeObj -> StringUtils.isNotBlank(appointTypeObj.getString("appointtype.name"))).collect(Collectors.groupingBy(appointTypeObj -> appointTypeObj.getString("appointtype.name"), Collectors.counting()));

        // When nothing matches, the chart still shows every system-preset type with a value of 0,
        // drawn in flat grey. Duplicate preset names collapse into a single entry because put
        // overwrites the earlier one.
        boolean isEmpty = false;
        if (map.size() == 0) {
            isEmpty = true;

            DynamicObject[] appointType = TDCS_APPOINTTYPE_HELPER.query("name", new QFilter[]{new QFilter("issyspreset", "=", true)});
            Map<String, Long> finalMap = new HashMap<>(16);
            Arrays.stream(appointType).forEach(dynamicObject -> {
                Long l = finalMap.put(dynamicObject.getString("name"), 0L);
            });
            map = finalMap;
        }

        // dataStr becomes the body of a JavaScript array literal for the legend formatter, e.g.
        // {name:'A',value:3},{name:'B',value:1}. The trailing comma is cut off, and an empty map
        // leaves dataStr empty.
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            String name = entry.getKey();
            Long value = entry.getValue();

            // 名称写入 JS 字符串字面量，需转义反斜杠和单引号
            String escapedName = name == null ? null : name.replace("\\", "\\\\").replace("'", "\\'");
            stringBuilder.append(String.format("{name:'%s',value:%d},", escapedName, value));
        }
        String dataStr = "";
        if (stringBuilder.length() > 0) {
            dataStr = stringBuilder.substring(0, stringBuilder.length() - 1);
        }

        String seriesName = ResManager.loadKDString("任免类型", "CoreDataOverviewPlugin_4", "tdc-cadm-formplugin",
                new Object[0]);

        PieSeries series = piechartap.createSeries(seriesName);
        // The series and dataStr are both filled from the same map, so the legend lookups find the
        // same names and values that the slices use.
        map.forEach(series::addData);
        // The two radii give a ring instead of a full disc; centring it at 25% keeps the left half
        // for the chart, while the legend starts at 50%.
        series.setRadius("50%", "70%");
        series.setCenter("25%", "50%");

        kd.bos.form.chart.Label label = new kd.bos.form.chart.Label();
        // Slice labels are hidden; names and numbers are shown in the legend instead.
        label.setShow(false);
        series.setLabel(label);

        piechartap.setTitlePropValue("text", seriesName);
        piechartap.setTitlePropValue("left", "25%");
        piechartap.setTitlePropValue("top", "center");
        piechartap.setTitlePropValue("textAlign", "center");

        if (isEmpty) {
            Map<String, Object> seriesItemStyle = new HashMap<>(2);
            seriesItemStyle.put("color", "#D9D9D9");
            seriesItemStyle.put("borderRadius", 0);
            seriesItemStyle.put("borderColor", "#D9D9D9");

            series.setPropValue("itemStyle", seriesItemStyle);
        } else {
            // With real data, any grey item style is cleared so that the slices take their default
            // colours.
            series.setPropValue("itemStyle", null);
        }

        Map titleStyle = new HashMap<>(16);
        titleStyle.put("fontSize", 12);
        titleStyle.put("color", "#212121");
        titleStyle.put("fontWeight", "400");
        titleStyle.put("fontFamily", "Microsoft YaHei");
        piechartap.setTitlePropValue("textStyle", titleStyle);

        piechartap.setShowTitle(true);
        piechartap.setShowLegend(true);
        piechartap.setLegendVertical(true);

        piechartap.setLegendPropValue("type", "scroll");
        piechartap.setLegendPropValue("align", "left");
        piechartap.setLegendPropValue("icon", "circle");

        piechartap.setLegendPropValue("left", "50%");
        piechartap.setLegendPropValue("top", "middle");

        Map<String, Object> legendTextStyle = Maps.newHashMap();
        Map<String, Object> legendRichMap = Maps.newHashMap();

        Map<String, Object> numRichMap = Maps.newHashMap();
        numRichMap.put("fontSize", 12);
        numRichMap.put("fontWeight", 500);
        numRichMap.put("color", "#212121");
        numRichMap.put("fontFamily", "PingFangSC-Medium");

        legendRichMap.put("numrich", numRichMap);

        Map<String, Object> textRichMap = Maps.newHashMap();
        textRichMap.put("color", "#666666");
        textRichMap.put("fontWeight", 400);
        textRichMap.put("fontFamily", "PingFangSC-Regular");

        legendRichMap.put("textrich", textRichMap);

        legendTextStyle.put("rich", legendRichMap);

        piechartap.setLegendPropValue("textStyle", legendTextStyle);

        // The legend formatter scans data for the legend name and renders it as a textrich name
        // followed by a numrich value. Names longer than seven characters are cut to seven plus
        // '...'. An empty name returns an empty string, and a name not found in data shows
        // undefined as its value.
        piechartap.setLegendPropValue("formatter", "function (name) { if (!name) return '';var data = [" + dataStr + "];" + "let tarValue;" + "      for (let i = 0; i < data.length; i++) {" + "        if (data[i].name === name) {" + "          tarValue = data[i].value;" + "        }" + "      }" + "if (name.length > 7) {" + "        name = name.slice(0, 7) + '...';" + "      }" + "return " + " '{textrich|'+name+'}' " + " +'{numrich|'+ ' : '+tarValue+'}';" + "}");

        Map<String, Object> toolTipMap = new HashMap<>();
        // The tooltip shows the series name, the item name, its value and the slice percentage
        // rounded to one decimal, e.g. 3 out of a total of 12 shows 25.0%.
        toolTipMap.put("formatter", "function (params, ticket, callback) {" + "      return (" + "        params.seriesName +" + "        '<br/>' +" + "        params.name +" + "        ' : ' +" + "        params.value +" + "        ' (' +" + "        Number(params.percent).toFixed(1) +" + "        '%)'" + "      );" + "    }");
        toolTipMap.put("trigger", "item");
        piechartap.addProperty("tooltip", toolTipMap);
        piechartap.addFuncPath(Lists.newArrayList("tooltip", "formatter"));
        piechartap.addFuncPath(Lists.newArrayList("legend", "formatter"));

        piechartap.setShowTooltip(true);

        // The chart is pushed to the client only after all of its properties have been set.
        this.getView().updateView("piechartap");

        logger.info("end loadAppointmentTypeData");
    }

    // 行号对应：0 处理中，1 今日到期，2 已逾期
    private List<QFilter> getDeadlineFilter(int rowIndex) {
        List<QFilter> filters = new ArrayList<>();
        String timeRangeType = "";
        if (rowIndex == 0) {
            timeRangeType = "all";
        } else if (rowIndex == 1) {
            timeRangeType = "duetoday";
        } else if (rowIndex == 2) {
            timeRangeType = "overdue";
        }

        // Row 0 maps to all and gets no date condition. A row outside 0 to 2 keeps the empty type,
        // whose range has a start but no end, so neither branch below adds a condition.
        Map<String, Date> timeRange = getTimeRange(timeRangeType);
        Date startDate = timeRange.get("startDate");
        Date endDate = timeRange.get("endDate");

        if (startDate != null && endDate != null) {
            QFilter startTodayDateQFilter = new QFilter("deadline", ">=", startDate);
            QFilter endTodayDateQFilter = new QFilter("deadline", "<", endDate);
            // Together with the day window, this keeps only deadlines from now until midnight. For
            // example, at 14:00 a 16:00 deadline qualifies and a 09:00 one does not; the 09:00
            // bill belongs to row 2. This matches getDueTodayCount.
            QFilter lastFinishedDateQFilter = new QFilter("deadline", ">=", new Date());

            filters.add(startTodayDateQFilter);
            filters.add(endTodayDateQFilter);
            filters.add(lastFinishedDateQFilter);
        }
        // Only overdue produces a null start, giving deadline before now, the same rule as the
        // overdue count in loadEntryEntityData.
        if (startDate == null && endDate != null) {
            QFilter endDateQFilter = new QFilter("deadline", "<", endDate);
            filters.add(endDateQFilter);
        }

        return filters;
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        // The column picks the bill entity and the clicked row picks the deadline band that is
        // passed to the filter builder.
        String fieldKey = cellClickEvent.getFieldKey();
        int row = cellClickEvent.getRow();

        String entityNum = entityNumMap.get(fieldKey);
        if ("cadm_appointaudit".equals(entityNum)) {
            showFormByQFilter(entityNum, getAuditFilters(row));
        }
        if ("cadm_examinebill".equals(entityNum)) {
            showFormByQFilter(entityNum, getExamFilters(row));
        }
        if ("cadm_reviewbill".equals(entityNum)) {
            showFormByQFilter(entityNum, getReviewFilters(row));
        }
        if ("cadm_publicity".equals(entityNum)) {
            showFormByQFilter(entityNum, getPubFilters(row));
        }
        if ("cadm_appointissue".equals(entityNum)) {
            showFormByQFilter(entityNum, getIssueFilters(row));
        }
        if ("cadm_appointrelease".equals(entityNum)) {
            showFormByQFilter(entityNum, getReleaseFilters(row));
        }

    }

    /**
     * Each builder pairs the status set that loadEntryEntityData queries for that bill type with
     * the row's deadline filter, so the opened list holds the bills behind the clicked number.
     */
    private List<QFilter> getAuditFilters(int rowIndex) {
        List<QFilter> filters = new ArrayList<>();
        QFilter qFilter = new QFilter("appoauditstatus", "=", AppointAuditStatusEnum.TO_BE_AUDIT.getNumber());
        filters.add(qFilter);
        List<QFilter> deadlineFilter = getDeadlineFilter(rowIndex);
        filters.addAll(deadlineFilter);
        return filters;
    }

    private List<QFilter> getExamFilters(int rowIndex) {
        List<QFilter> filters = new ArrayList<>();
        // in takes a list, so a bill in either of the two examine statuses matches.
        QFilter qFilter = new QFilter("examinestatus", "in", Arrays.asList(ExamineStatusEnum.TO_BE_EXAMINE.getNumber(), ExamineStatusEnum.IN_EXAMINE.getNumber()));
        filters.add(qFilter);
        List<QFilter> deadlineFilter = getDeadlineFilter(rowIndex);
        filters.addAll(deadlineFilter);
        return filters;
    }

    private List<QFilter> getReviewFilters(int rowIndex) {
        List<QFilter> filters = new ArrayList<>();
        QFilter qFilter = new QFilter("reviewstatus", "in", Arrays.asList(ReviewStatusEnum.BE_REVIEW.getReviewStatus(), ReviewStatusEnum.IN_REVIEW.getReviewStatus()));
        filters.add(qFilter);
        List<QFilter> deadlineFilter = getDeadlineFilter(rowIndex);
        filters.addAll(deadlineFilter);
        return filters;
    }

    private List<QFilter> getPubFilters(int rowIndex) {
        List<QFilter> filters = new ArrayList<>();
        // The five publicity statuses must stay the same as the set in the pubList query.
        QFilter qFilter = new QFilter("pubstatus", "in", Arrays.asList(PublicityStatusEnum.BE_PUBLIC.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(), PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(), PublicityStatusEnum.IN_PUBLIC.getPubStatus(), PublicityStatusEnum.BE_SUBMIT.getPubStatus()));
        filters.add(qFilter);
        List<QFilter> deadlineFilter = getDeadlineFilter(rowIndex);
        filters.addAll(deadlineFilter);
        return filters;
    }

    private List<QFilter> getIssueFilters(int rowIndex) {
        List<QFilter> filters = new ArrayList<>();
        QFilter qFilter = new QFilter("issuestatus", "=", IssueStatusEnum.TOBE_ISSUE.getNumber());
        filters.add(qFilter);
        List<QFilter> deadlineFilter = getDeadlineFilter(rowIndex);
        filters.addAll(deadlineFilter);
        return filters;
    }

    private List<QFilter> getReleaseFilters(int rowIndex) {
        List<QFilter> filters = new ArrayList<>();
        // The three release statuses must stay the same as the set in the releaseList query.
        QFilter qFilter = new QFilter("releasestatus", "in", Arrays.asList(ReleaseStatusEnum.BE_RELEASE.getNum(), ReleaseStatusEnum.RE_PUBLICIZED.getNum(), ReleaseStatusEnum.BE_EFFECTIVE.getNum()));
        filters.add(qFilter);
        List<QFilter> deadlineFilter = getDeadlineFilter(rowIndex);
        filters.addAll(deadlineFilter);
        return filters;
    }

    /**
     * Builds the three-row pending-bill grid: row 0 counts every bill in an open status for each
     * type, row 1 counts those due later today, and row 2 counts those past their deadline.
     */
    private void loadEntryEntityData() {
        logger.info("begin loadEntryEntityData");
        long currentUserId = UserServiceHelper.getCurrentUserId();

        // All six queries select deadline. The status sets here must stay in step with the
        // get…Filters builders, or the drill-down lists will disagree with the counts.
        DynamicObject[] auditList = auditBillApplicationService.queryByPermission("id,deadline,handler", currentUserId, Collections.singletonList(AppointAuditStatusEnum.TO_BE_AUDIT.getNumber()), "47150e89000000ac");
        DynamicObject[] examList = examineBillApplicationService.queryByPermission("id,deadline,handler", currentUserId, Arrays.asList(ExamineStatusEnum.TO_BE_EXAMINE.getNumber(), ExamineStatusEnum.IN_EXAMINE.getNumber()), "47150e89000000ac");
        DynamicObject[] reviewList = reviewBillApplicationService.queryByPermission("id,deadline,handler", currentUserId, Arrays.asList(ReviewStatusEnum.BE_REVIEW.getReviewStatus(), ReviewStatusEnum.IN_REVIEW.getReviewStatus()), "47150e89000000ac");
        DynamicObject[] pubList = publicityBillApplicationService.queryByPermission("id,deadline,handler", currentUserId, Arrays.asList(PublicityStatusEnum.BE_PUBLIC.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(), PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(), PublicityStatusEnum.IN_PUBLIC.getPubStatus(), PublicityStatusEnum.BE_SUBMIT.getPubStatus()), "47150e89000000ac");
        DynamicObject[] issueList = issueBillApplicationService.queryByPermission("id,deadline,handler", currentUserId, Collections.singletonList(IssueStatusEnum.TOBE_ISSUE.getNumber()), "47150e89000000ac");
        DynamicObject[] releaseList = releaseBillApplicationService.queryByPermission("id,deadline,handler", currentUserId, Arrays.asList(ReleaseStatusEnum.BE_RELEASE.getNum(), ReleaseStatusEnum.RE_PUBLICIZED.getNum(), ReleaseStatusEnum.BE_EFFECTIVE.getNum()), "47150e89000000ac");

        // One timestamp is shared by all twelve counts. A bill can therefore be due today or
        // overdue, but never both.
        Date nowDate = new Date();

        long auditDueTodayCount = getDueTodayCount(auditList, nowDate);
        long examDueTodayCount = getDueTodayCount(examList, nowDate);
        long reviewDueTodayCount = getDueTodayCount(reviewList, nowDate);
        long pubDueTodayCount = getDueTodayCount(pubList, nowDate);
        long issueDueTodayCount = getDueTodayCount(issueList, nowDate);
        long releaseDueTodayCount = getDueTodayCount(releaseList, nowDate);

        // Overdue means a non-null deadline strictly before now. A bill with no deadline is
        // counted only in the row 0 total.
        long auditWarnCount = Arrays.stream(auditList).filter(obj -> obj.getDate("deadline") != null && (obj.getDate("deadline").getTime() < nowDate.getTime())).count();
        long examWarnCount = Arrays.stream(examList).filter(obj -> obj.getDate("deadline") != null && (obj.getDate("deadline").getTime() < nowDate.getTime())).count();
        long reviewWarnCount = Arrays.stream(reviewList).filter(obj -> obj.getDate("deadline") != null && (obj.getDate("deadline").getTime() < nowDate.getTime())).count();
        long pubWarnCount = Arrays.stream(pubList).filter(obj -> obj.getDate("deadline") != null && (obj.getDate("deadline").getTime() < nowDate.getTime())).count();
        long issueWarnCount = Arrays.stream(issueList).filter(obj -> obj.getDate("deadline") != null && (obj.getDate("deadline").getTime() < nowDate.getTime())).count();
        long releaseWarnCount = Arrays.stream(releaseList).filter(obj -> obj.getDate("deadline") != null && (obj.getDate("deadline").getTime() < nowDate.getTime())).count();

        // Each list holds one value per grid row in row order: total, due today, overdue. Number
        // lets int array lengths and long counts share one list.
        List<Number> auditNumList = Arrays.asList(auditList.length, auditDueTodayCount, auditWarnCount);
        List<Number> examNumList = Arrays.asList(examList.length, examDueTodayCount, examWarnCount);
        List<Number> reviewNumList = Arrays.asList(reviewList.length, reviewDueTodayCount, reviewWarnCount);
        List<Number> pubNumList = Arrays.asList(pubList.length, pubDueTodayCount, pubWarnCount);
        List<Number> issueNumList = Arrays.asList(issueList.length, issueDueTodayCount, issueWarnCount);
        List<Number> releaseNumList = Arrays.asList(releaseList.length, releaseDueTodayCount, releaseWarnCount);

        // Existing rows are removed first so that repeated loads do not pile up. Exactly three
        // rows are created, matching descList, colorMap and the number lists, which all have three
        // entries.
        this.getModel().deleteEntryData("entryentity");
        int[] indexArr = this.getModel().batchCreateNewEntryRow("entryentity", 3);

        List<String> descList = Arrays.asList(ResManager.loadKDString("处理中", "CoreDataOverviewPlugin_0", "tdc-cadm-formplugin", new Object[0]), ResManager.loadKDString("今日到期", "CoreDataOverviewPlugin_1", "tdc-cadm-formplugin", new Object[0]), ResManager.loadKDString("已逾期", "CoreDataOverviewPlugin_2", "tdc-cadm-formplugin", new Object[0]));

        EntryGrid grid = this.getView().getControl("entryentity");
        for (int i = 0; i < indexArr.length; i++) {
            this.getModel().setValue("desc", descList.get(i), indexArr[i]);
            String color = colorMap.get(i);

            ArrayList csList = new ArrayList();
            CellStyle cs = new CellStyle();
            cs.setForeColor(color);
            cs.setFieldKey("desc");
            // The style targets row i of the desc column; setCellStyle is called once per row with
            // a one-element list.
            cs.setRow(i);
            csList.add(cs);
            grid.setCellStyle(csList);

            this.getModel().setValue("appointaudit", auditNumList.get(i), indexArr[i]);
            this.getModel().setValue("examine", examNumList.get(i), indexArr[i]);
            this.getModel().setValue("review", reviewNumList.get(i), indexArr[i]);
            this.getModel().setValue("pub", pubNumList.get(i), indexArr[i]);
            this.getModel().setValue("issue", issueNumList.get(i), indexArr[i]);
            this.getModel().setValue("release", releaseNumList.get(i), indexArr[i]);
        }

        // desc is marked isFixed, and every other TextEdit column is centred.
        grid.setColumnProperty("desc", "isFixed", true);
        grid.getItems().forEach(col -> {
            if (col instanceof TextEdit) {
                TextEdit textEdit = (TextEdit) col;
                if (!textEdit.getFieldKey().equals("desc")) {
                    grid.setColumnProperty(textEdit.getFieldKey(), "text-align", "center");
                }

            }

        });

        this.getView().updateView("entryentity");

        // Marks the model as unchanged so that the values written above are not treated as pending
        // edits.
        this.getModel().setDataChanged(false);

        logger.info("end loadEntryEntityData");
    }

    /**
     * Counts bills whose deadline falls on the current day by DateUtil.isToday and is not yet
     * earlier than nowDate; a null deadline is excluded. E.g. at 14:00, deadlines of 16:00 and
     * 14:00 today count, and 09:00 today does not.
     */
    private long getDueTodayCount(DynamicObject[] arr, Date nowDate) {
        return Arrays.stream(arr).filter(obj -> {
            if (obj.getDate("deadline") == null) {
                return false;
            }
            Date deadline = obj.getDate("deadline");
            return DateUtil.isToday(deadline) && deadline.getTime() >= nowDate.getTime();
        }).count();
    }

    /**
     * Required by CellClickListener; double clicks on the grid do nothing.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    private List<QFilter> getPendingFilters(String timeRangeType) {
        Map<String, Date> timeRange = getTimeRange(timeRangeType);
        Date startDate = timeRange.get("startDate");
        Date endDate = timeRange.get("endDate");

        List<QFilter> filters = new ArrayList<>();
        if (startDate != null && endDate != null) {
            QFilter startDateQFilter = new QFilter("prepositivedate", ">=", startDate);
            QFilter endDateQFilter = new QFilter("prepositivedate", "<", endDate);

            filters.add(startDateQFilter);
            filters.add(endDateQFilter);
        }

        QFilter statusFilter = new QFilter("positivestatus", "in", Arrays.asList(PositiveStatusEnum.TODO.getNumber(), PositiveStatusEnum.INEFFECTIVE.getNumber()));
        filters.add(statusFilter);
        return filters;
    }

    /**
     * Uses the same prepositivedate window as the pending filter, but accepts only the DELAY
     * status.
     */
    private List<QFilter> getDelayFilters(String timeRangeType) {
        Map<String, Date> timeRange = getTimeRange(timeRangeType);
        Date startDate = timeRange.get("startDate");
        Date endDate = timeRange.get("endDate");

        List<QFilter> filters = new ArrayList<>();
        if (startDate != null && endDate != null) {
            QFilter startDateQFilter = new QFilter("prepositivedate", ">=", startDate);
            QFilter endDateQFilter = new QFilter("prepositivedate", "<", endDate);

            filters.add(startDateQFilter);
            filters.add(endDateQFilter);
        }

        QFilter statusFilter = new QFilter("positivestatus", "=", PositiveStatusEnum.DELAY.getNumber());
        filters.add(statusFilter);
        return filters;
    }

    /**
     * Refusals are windowed on the entry rows' entryoperationdate instead of prepositivedate. They
     * also require a tenure status of PROBATION or ASSUME.
     */
    private List<QFilter> getRefuseFilters(String timeRangeType) {
        Map<String, Date> timeRange = getTimeRange(timeRangeType);
        Date startDate = timeRange.get("startDate");
        Date endDate = timeRange.get("endDate");

        List<QFilter> filters = new ArrayList<>();
        if (startDate != null && endDate != null) {
            QFilter refuseStartDateQFilter = new QFilter("proentryentity.entryoperationdate", ">=", startDate);
            QFilter refuseEndDateQFilter = new QFilter("proentryentity.entryoperationdate", "<", endDate);

            filters.add(refuseStartDateQFilter);
            filters.add(refuseEndDateQFilter);
        }

        QFilter positiveFilter = new QFilter("positivestatus", "=", PositiveStatusEnum.REFUSE.getNumber());
        QFilter tenureFilter = new QFilter("tenurestatus", "in", Arrays.asList(TenureStatusEnum.PROBATION.getNumber(), TenureStatusEnum.ASSUME.getNumber()));

        filters.add(positiveFilter);
        filters.add(tenureFilter);
        return filters;
    }

    /**
     * Expiring tenures are ASSUME records whose realenddate falls inside the window; with all,
     * every ASSUME record is counted.
     */
    private List<QFilter> getExpireFilters(String timeRangeType) {
        Map<String, Date> timeRange = getTimeRange(timeRangeType);
        Date startDate = timeRange.get("startDate");
        Date endDate = timeRange.get("endDate");

        List<QFilter> filters = new ArrayList<>();
        if (startDate != null && endDate != null) {
            QFilter startDateQFilter = new QFilter("realenddate", ">=", startDate);
            QFilter endDateQFilter = new QFilter("realenddate", "<", endDate);

            filters.add(startDateQFilter);
            filters.add(endDateQFilter);
        }

        QFilter statusQFilter = new QFilter("tenurestatus", "=", TenureStatusEnum.ASSUME.getNumber());
        filters.add(statusQFilter);
        return filters;
    }
}
