/*
 * Builds the current user's to-do cards on a workbench card and opens the matching bill when a
 * card title is clicked. Before data binding, loadData collects pending nominations from
 * getNeedNominateData and pending records from six other bill services. It keeps the records where
 * the user is a handler, sorts everything by deadline and then creation time, and fills the
 * entryentity card rows. For nomination cards, getNeedNominateData stores position parameters in
 * the page cache under a key built from brew bill id and candidate id. hyperLinkClick rebuilds
 * that key from the row's billid and depempid, so both sides must build it the same way.
 */
package kd.tdc.cadm.formplugin.web.workbench.card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.AuditBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.util.DateUtil;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.formplugin.web.workbench.pojo.TodoCard;

/**
 * 待办列表插件
 */
public class TodoList extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    private final static Log LOG = LogFactory.getLog(TodoList.class);

    /**
     * The services are resolved once when the class loads and are shared by every instance of this
     * plugin.
     */
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final AuditBillApplicationService auditBillApplicationService = ServiceFactory.getService(AuditBillApplicationService.class);
    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);
    private static final ReviewBillApplicationService reviewBillApplicationService = ServiceFactory.getService(ReviewBillApplicationService.class);
    private static final PublicityBillApplicationService publicityBillApplicationService = ServiceFactory.getService(PublicityBillApplicationService.class);
    private static final IssueBillApplicationService issueBillApplicationService = ServiceFactory.getService(IssueBillApplicationService.class);
    private static final ReleaseBillApplicationService releaseBillApplicationService = ServiceFactory.getService(ReleaseBillApplicationService.class);

    /**
     * Registers this plugin for hyperlink clicks on entryentity, so clicks on the activitytitle
     * field reach hyperLinkClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    /**
     * Loads the to-do rows before binding, so the cards already hold data when the form is first
     * shown.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        loadData();
    }

    /**
     * 展现数据
     */
    private void loadData() {
        // Each query below asks its service for person, handler, createtime and deadline. It
        // passes the current user, the statuses that count as pending for that bill type, and the
        // same fixed permission code. The publicity query accepts five statuses and the release
        // query accepts three.
        long currentUserId = UserServiceHelper.getCurrentUserId();

        // 提名申请-待提名数据
        List<TodoCard> needNominateData = getNeedNominateData();
        // 资格审查-待审核数据
        DynamicObject[] auditArr = auditBillApplicationService.queryByPermission("person,handler,createtime,deadline",
                currentUserId, Collections.singletonList(AppointAuditStatusEnum.TO_BE_AUDIT.getNumber()), "4715a0df000000ac");
        // 考察申请-待考察数据和考察中数据
        DynamicObject[] examArr = examineBillApplicationService.queryByPermission("person,handler,createtime,deadline",
                currentUserId, Arrays.asList(ExamineStatusEnum.TO_BE_EXAMINE.getNumber(), ExamineStatusEnum.IN_EXAMINE.getNumber()), "4715a0df000000ac");
        // 民主测评申请-待评议数据和评议中数据
        DynamicObject[] reviewArr = reviewBillApplicationService.queryByPermission("person,handler,createtime,deadline",
                currentUserId, Arrays.asList(ReviewStatusEnum.BE_REVIEW.getReviewStatus(), ReviewStatusEnum.IN_REVIEW.getReviewStatus()), "4715a0df000000ac");
        // 公示-待公示、重新公示、公示中等状态数据
        DynamicObject[] pubArr = publicityBillApplicationService.queryByPermission("person,handler,createtime,deadline",
                currentUserId, Arrays.asList(PublicityStatusEnum.BE_PUBLIC.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(),
                        PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(), PublicityStatusEnum.IN_PUBLIC.getPubStatus(), PublicityStatusEnum.BE_SUBMIT.getPubStatus()), "4715a0df000000ac");
        // 签发-待签发数据
        DynamicObject[] issueArr = issueBillApplicationService.queryByPermission("person,handler,createtime,deadline",
                currentUserId, Collections.singletonList(IssueStatusEnum.TOBE_ISSUE.getNumber()), "4715a0df000000ac");
        // 发布-待发布等状态数据
        DynamicObject[] releaseArr = releaseBillApplicationService.queryByPermission("person,handler,createtime,deadline",
                currentUserId, Arrays.asList(ReleaseStatusEnum.BE_RELEASE.getNum(), ReleaseStatusEnum.RE_PUBLICIZED.getNum(),
                        ReleaseStatusEnum.BE_EFFECTIVE.getNum()), "4715a0df000000ac");

        // 根据handler经办人进一步过滤
        List<DynamicObject> auditList = Arrays.stream(auditArr).filter(p -> p.getDynamicObjectCollection("handler").stream()
                .anyMatch(he -> currentUserId == he.getLong("fbasedataid_id"))).collect(Collectors.toList());
        // As with the audit rows, a record is kept only when one entry of its handler collection
        // has fbasedataid_id equal to the current user. Records the user may see through
        // permission but does not handle are dropped.
        List<DynamicObject> examList = Arrays.stream(examArr).filter(p -> p.getDynamicObjectCollection("handler").stream()
                .anyMatch(he -> currentUserId == he.getLong("fbasedataid_id"))).collect(Collectors.toList());
        List<DynamicObject> reviewList = Arrays.stream(reviewArr).filter(p -> p.getDynamicObjectCollection("handler").stream()
                .anyMatch(he -> currentUserId == he.getLong("fbasedataid_id"))).collect(Collectors.toList());
        List<DynamicObject> pubList = Arrays.stream(pubArr).filter(p -> p.getDynamicObjectCollection("handler").stream()
                .anyMatch(he -> currentUserId == he.getLong("fbasedataid_id"))).collect(Collectors.toList());
        List<DynamicObject> issueList = Arrays.stream(issueArr).filter(p -> p.getDynamicObjectCollection("handler").stream()
                .anyMatch(he -> currentUserId == he.getLong("fbasedataid_id"))).collect(Collectors.toList());
        List<DynamicObject> releaseList = Arrays.stream(releaseArr).filter(p -> p.getDynamicObjectCollection("handler").stream()
                .anyMatch(he -> currentUserId == he.getLong("fbasedataid_id"))).collect(Collectors.toList());

        // Nomination cards are added first, but the sort below decides the display order.
        List<TodoCard> list = new ArrayList<>();
        // 聚合所有数据
        list.addAll(needNominateData);
        // Each card takes the bill id, the person's name, the form id that a click will open, a
        // localized activity name, and the record's create time and deadline.
        auditList.forEach(p -> list.add(new TodoCard(p.getLong("id"), p.getString("person.name"), "cadm_appointaudit", ResManager.loadKDString("资格审查", "TodoList_1", "tdc-cadm-formplugin", new Object[0]), p.getDate("createtime"), p.getDate("deadline"))));
        examList.forEach(p -> list.add(new TodoCard(p.getLong("id"), p.getString("person.name"), "cadm_examinebill", ResManager.loadKDString("考察记录", "TodoList_2", "tdc-cadm-formplugin", new Object[0]), p.getDate("createtime"), p.getDate("deadline"))));
        reviewList.forEach(p -> list.add(new TodoCard(p.getLong("id"), p.getString("person.name"), "cadm_reviewbill", ResManager.loadKDString("评议记录", "TodoList_3", "tdc-cadm-formplugin", new Object[0]), p.getDate("createtime"), p.getDate("deadline"))));
        pubList.forEach(p -> list.add(new TodoCard(p.getLong("id"), p.getString("person.name"), "cadm_publicity", ResManager.loadKDString("公示", "TodoList_4", "tdc-cadm-formplugin", new Object[0]), p.getDate("createtime"), p.getDate("deadline"))));
        issueList.forEach(p -> list.add(new TodoCard(p.getLong("id"), p.getString("person.name"), "cadm_appointissue", ResManager.loadKDString("签发", "TodoList_5", "tdc-cadm-formplugin", new Object[0]), p.getDate("createtime"), p.getDate("deadline"))));
        releaseList.forEach(p -> list.add(new TodoCard(p.getLong("id"), p.getString("person.name"), "cadm_appointrelease", ResManager.loadKDString("发布", "TodoList_6", "tdc-cadm-formplugin", new Object[0]), p.getDate("createtime"), p.getDate("deadline"))));
        // 根据截止时间进行倒序排序，截止日期一样再根据创建时间排序
        List<TodoCard> sortedList = list.stream().sorted(Comparator
                .comparing(TodoCard::getLatestFinishTime, Comparator.nullsFirst(Date::compareTo))
                .thenComparing(TodoCard::getCreateTime, Comparator.nullsFirst(Date::compareTo)).reversed()).collect(Collectors.toList());

        // sortedList is ordered by deadline descending, then by create time descending. Calling
        // reversed() on nullsFirst puts null values last. For example, deadlines of 5 May, 3 May
        // and none sort in that order, so nomination cards, which never have a deadline, follow
        // every dated card. The data panel is shown here, and the else branch switches to the
        // default panel when nothing is pending.
        this.getView().setVisible(Boolean.TRUE, new String[]{"datapanel"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"defaultpanel"});
        // 清空已有数据
        this.getModel().deleteEntryData("entryentity");
        // 设置待办总数
        this.getModel().setValue("size", "（" + sortedList.size() + "）");
        // The size label is set even when the list is empty, giving "（0）", before this branch
        // picks which panel shows.
        if (sortedList.size() > 0) {
            // Creates one row per sorted card in a single call. The returned indexes address the
            // model rows in the same order as sortedList.
            int[] indexArr = this.getModel().batchCreateNewEntryRow("entryentity", sortedList.size());
            CardEntry cardEntry = getControl("entryentity");
            for (int i = 0; i < indexArr.length; i++) {
                TodoCard todoCard = sortedList.get(i);
                String activityId = todoCard.getActivityId();
                String activityName = todoCard.getActivityName();
                // 活动标题（中的标题说明可能需要国际化,所以翻译一下）
                String title;
                // Nomination cards use the shorter title text. Both texts put the person name in
                // {0} and the activity name in {1}.
                if ("cadm_nominatebill".equals(activityId)) {
                    title = ResManager.loadKDString("请处理“{0}”的“{1}”任务", "TodoList_7", "tdc-cadm-formplugin", new Object[]{todoCard.getUsername(), activityName});
                } else {
                    title = ResManager.loadKDString("请处理“{0}”的“{1}”活动任务", "TodoList_8", "tdc-cadm-formplugin", new Object[]{todoCard.getUsername(), activityName});
                }
                // 待办数据赋值给工作项卡片
                this.getModel().setValue("billid", todoCard.getBillId(), indexArr[i]);
                // hyperLinkClick reads depempid back, together with billid, to rebuild the page
                // cache key for nomination cards.
                this.getModel().setValue("depempid", todoCard.getDepempId(), indexArr[i]);
                this.getModel().setValue("activityid", activityId, indexArr[i]);
                this.getModel().setValue("activitytitle", title, indexArr[i]);
                this.getModel().setValue("createtime", todoCard.getCreateTime(), indexArr[i]);
                Date latestFinishTime = todoCard.getLatestFinishTime();
                // A null deadline is stored as is, and the branch below then hides the deadline
                // panel.
                this.getModel().setValue("lasttime", latestFinishTime, indexArr[i]);

                // 展示“今天截止”或者“逾期”标签样式
                cardEntry.setChildVisible(Boolean.FALSE, i, new String[]{"duetoday"});
                // Both tags start hidden, so a row shows at most one of them.
                cardEntry.setChildVisible(Boolean.FALSE, i, new String[]{"overdue"});
                if (latestFinishTime != null) {
                    // The span is positive while the deadline lies ahead and negative once it has
                    // passed.
                    long timeSpan = latestFinishTime.getTime() - System.currentTimeMillis();
                    // Example: a deadline yesterday, or earlier today, gives a negative span, so
                    // only the overdue tag shows.
                    if (timeSpan < 0) {
                        cardEntry.setChildVisible(Boolean.TRUE, i, new String[]{"overdue"});
                        cardEntry.setChildVisible(Boolean.FALSE, i, new String[]{"duetoday"});
                    }
                    // Example: a deadline of 18:00 today viewed at 10:00 falls today with a
                    // positive span, so only duetoday shows. A deadline tomorrow matches neither
                    // branch, and both tags stay hidden.
                    if (DateUtil.isToday(latestFinishTime) && timeSpan >= 0) {
                        cardEntry.setChildVisible(Boolean.TRUE, i, new String[]{"duetoday"});
                        cardEntry.setChildVisible(Boolean.FALSE, i, new String[]{"overdue"});
                    }
                } else {
                    // 最迟完成时间为空时，不展示截止日期
                    cardEntry.setChildVisible(Boolean.FALSE, i, new String[]{"deadlinepanel"});
                }
            }
        } else {// 没有待办数据时，显示默认页面
            // Reached only when no card survived the filters, including the case where the user
            // lacks nomination permission and no handled record exists.
            this.getView().setVisible(Boolean.FALSE, new String[]{"datapanel"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"defaultpanel"});
        }
        // Refreshes the card entry so the client receives the new rows and the tag visibility
        // changes.
        this.getView().updateView("entryentity");
        // Marks the model unchanged, so filling the rows programmatically does not count as a user
        // edit.
        this.getModel().setDataChanged(false);
    }

    /**
     * 获取需要提名的数据
     */
    private List<TodoCard> getNeedNominateData() {

        // Returns an empty list when the user lacks nomination permission. Otherwise it returns
        // one card per eligible candidate, each with a null deadline.
        List<TodoCard> list = new ArrayList<>(10);

        long currentUserId = UserServiceHelper.getCurrentUserId();
        // 有提名申请权限时才显示提名待办
        boolean hasNominatePerm = PermissionServiceHelper.checkPermission(currentUserId, "cadm", "cadm_nominatebill", "4715a0df000000ac");
        // The check covers the cadm app and the nomination form with the same fixed permission
        // code used by the queries in loadData.
        if (!hasNominatePerm) {
            return list;
        }

        // 1.根据酝酿申请的状态获取酝酿结束的酝酿数据
        DynamicObject[] brewArr = brewBillApplicationService.queryBrewByStatus("id", Collections.singletonList(
                BrewStatusEnum.BREWOVER.getNumber()));
        // Takes every brew in the finished status. The user restriction is applied only
        // afterwards, on the candidate rows.
        List<Long> brewIds = Arrays.stream(brewArr).map(p -> p.getLong("id")).collect(Collectors.toList());

        // 2.获取酝酿数据的酝酿人员单据体
        // 2.1 根据酝酿ID获取酝酿人员
        DynamicObject[] candidateArr = brewBillApplicationService.queryBrewCandidateByBrewIds("depemp,nomhandler,brewbillid,person", brewIds);
        // 2.2 只保留当前用户为提名经办人的酝酿人员数据，并且，关联的酝酿申请存在，关联的任职记录也存在
        List<DynamicObject> ownBrewCandidateArr = Arrays.stream(candidateArr).filter(p -> p.getLong("nomhandler_id") == currentUserId)
                .filter(p -> p.get("brewbillid_id") != null && p.getDynamicObject("depemp") != null).collect(Collectors.toList());

        // Groups the depemp objects of the user's own candidates by brew bill id. For example, a
        // brew with two candidates maps to a list of two depemp objects.
        Map<Long, List<DynamicObject>> candidateMap = new HashMap<>(16);
        for (DynamicObject candidate : ownBrewCandidateArr) {
            long brewBillId = candidate.getLong("brewbillid_id");
            DynamicObject depemp = candidate.getDynamicObject("depemp");
            List<DynamicObject> candidateList = candidateMap.get(brewBillId);
            // A missing key returns null, which isEmpty treats as empty. A fresh list is then
            // created and put back below.
            if (CollectionUtils.isEmpty(candidateList)) {
                candidateList = new ArrayList<>();
            }
            candidateList.add(depemp);
            candidateMap.put(brewBillId, candidateList);
        }

        // 3.获取提名申请的提名人员的申请状态为待提名或提名中
        DynamicObject[] nominateArr = nominateApplicationService.queryNominateByPermission("person_id", currentUserId,
                Arrays.asList(AppointStatusEnum.WAIT_APPOINT.getVal(), AppointStatusEnum.ING_APPOINT.getVal()), "4715a0df000000ac");
        // These are the person ids that already have a nomination in waiting or in-progress
        // status. Candidates with these persons get no card.
        List<Long> nominatingPersonIds = Arrays.stream(nominateArr).map(p -> p.getLong("person_id"))
                .collect(Collectors.toList());

        // 4.获取酝酿人员中，未被发起提名申请的数据
        List<Long> noNominateBrewIds = ownBrewCandidateArr.stream()
                .filter(p -> !nominatingPersonIds.contains(p.getLong("person_id")))
                .collect(Collectors.toList())
                .stream().map(p -> p.getLong("brewbillid_id")).collect(Collectors.toList());
        // noNominateBrewIds holds one entry per remaining candidate, so a brew id can repeat. The
        // query loads each brew with its date, depemp and the three position fields.
        DynamicObject[] needNominateBrewData = brewBillApplicationService.queryByIds("id,brewdate,depemp,positiontype,brewstandardposition,brewjob,brewposition", noNominateBrewIds);
        // These ids key the termination lookup below, which maps a brew id to the depemp ids to
        // exclude.
        List<Long> needNominateBrewIds = Arrays.stream(needNominateBrewData).map(p -> p.getLong("id")).collect(Collectors.toList());

        // 5.查询是否存在拟离职记录
        Map<Long, List<Long>> terminationDepempMap = nominateApplicationService.queryTerminationDepemp(needNominateBrewIds);

        // 6.遍历酝酿数据，获取没有提名记录的各个候选人，排除拟离职的记录
        for (DynamicObject brewBill : needNominateBrewData) {
            Long brewId = brewBill.getLong("id");
            String positionType = brewBill.getString("positiontype");
            // The defaults of 0 and an empty name remain when positiontype matches none of the
            // three types.
            long brewObjId = 0L;
            String brewObjName = "";
            // 任职类型为岗位
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                // The position type reads the id through a dotted property path. The job and
                // standard position types read it from the referenced object instead.
                brewObjId = brewBill.getLong("brewposition.id");
                brewObjName = "brewposition";
                // 任职类型为职位
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                brewObjId = HRDyObjectPropUtil.getId(brewBill.getDynamicObject("brewjob"));
                brewObjName = "brewjob";
                // 任职类型为标准岗位
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                brewObjId = HRDyObjectPropUtil.getId(brewBill.getDynamicObject("brewstandardposition"));
                brewObjName = "brewstandardposition";
            }

            Date brewDate = brewBill.getDate("brewdate");
            // The map holds only brews that have a candidate handled by the user, since
            // noNominateBrewIds came from those same filtered candidates.
            List<DynamicObject> candidateList = candidateMap.get(brewId);
            // Filters again by the person_id on each depemp object, because a brew can hold both
            // nominated and unnominated candidates.
            candidateList = candidateList.stream().filter(p -> !nominatingPersonIds.contains(p.getLong("person_id"))).collect(Collectors.toList());
            for (DynamicObject candidate : candidateList) {
                // 获取候选人信息
                long candidateId = 0L;
                String candidateName = "";
                // A null depemp leaves the id at 0 and the name empty.
                if (candidate != null) {
                    candidateId = candidate.getLong("id");
                    candidateName = candidate.getString("person.name");
                }
                // 过滤存在拟离职记录的候选人
                List<Long> terminationDepempIds = terminationDepempMap.get(brewId);
                // Example: if the map lists depemp 501 for this brew, the candidate with depemp id
                // 501 gets neither a card nor a cache entry.
                if (terminationDepempIds != null && terminationDepempIds.contains(candidateId)) {
                    continue;
                }
                // 任职类型、任职对象id、任职对象字段名、候选人id
                Map<String, Object> customParams = new HashMap<>(4);
                customParams.put("positionType", positionType);
                customParams.put("brewObjId", brewObjId);
                customParams.put("brewObjName", brewObjName);
                customParams.put("candidateId", candidateId);
                // The four parameters are serialized to a Base64 string in the page cache, so they
                // are still available when the click handler runs.
                String value = SerializationUtils.serializeToBase64(customParams);
                // Key format example: brew 1001 and depemp 501 give "brew-candidateId:1001-501".
                // hyperLinkClick must build exactly this string.
                this.getPageCache().put("brew-candidateId:" + brewId + "-" + candidateId, value);
                TodoCard todoCard = new TodoCard();
                todoCard.setDepempId(candidateId);
                todoCard.setActivityId("cadm_nominatebill");
                todoCard.setActivityName(ResManager.loadKDString("任命提名", "TodoList_9", "tdc-cadm-formplugin", new Object[0]));
                // For nomination cards, billid carries the brew id rather than a nomination bill
                // id.
                todoCard.setBillId(brewId);
                todoCard.setUsername(candidateName);
                // The brew date serves as the create time. The null deadline sends the card after
                // all dated cards and hides its deadline panel.
                todoCard.setCreateTime(brewDate);
                todoCard.setLatestFinishTime(null);
                list.add(todoCard);
            }
        }

        return list;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // Clicks on any field other than the activity title are ignored.
        if ("activitytitle".equals(fieldName)) {
            DynamicObject entryRow = this.getModel().getEntryRowEntity("entryentity", evt.getRowIndex());
            BillShowParameter billShowParameter = new BillShowParameter();
            // activityid holds the form id set when the card was built, such as cadm_appointaudit
            // or cadm_nominatebill.
            String activityId = entryRow.getString("activityid");
            billShowParameter.setFormId(activityId);
            long billId = entryRow.getLong("billid");
            // 任职提名
            if ("cadm_nominatebill".equals(activityId)) {
                long depempid = entryRow.getLong("depempid");
                // 根据当前候选人和酝酿申请，取得页面缓存中存储的数据，设置到自定义参数中，传到提名申请单
                String value = this.getPageCache().get("brew-candidateId:" + billId + "-" + depempid);
                // When no cache entry exists, the nomination form opens without custom parameters.
                if (StringUtils.isNotEmpty(value)) {
                    // The deserialized map is reused as the custom parameter map, so it keeps its
                    // original four keys as well as the ones added below.
                    Map<String, Object> customParams = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(value);
                    Long brewObjId = (Long) customParams.get("brewObjId");
                    String positionType = (String) customParams.get("positionType");
                    String brewObjName = (String) customParams.get("brewObjName");
                    Long candidateId = (Long) customParams.get("candidateId");
                    // Adds the depemp and positiontype values plus one key named by brewObjName.
                    // For example, a job-type brew with brewObjId 123 and brew 1001 adds "brewjob"
                    // = "123" and "cadm_brewbill" = "1001".
                    customParams.put("depemp", String.valueOf(candidateId));
                    customParams.put("positiontype", positionType);
                    customParams.put(brewObjName, String.valueOf(brewObjId));
                    customParams.put("cadm_brewbill", String.valueOf(billId));
                    billShowParameter.setCustomParams(customParams);
                }
            } else {
                // Any other activity opens its existing bill by primary key in edit mode.
                billShowParameter.setPkId(billId);
                billShowParameter.setStatus(OperationStatus.EDIT);
            }
            // Every bill opens in a new main tab, with this plugin registered as the close
            // callback under the action id "aaa".
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setCloseCallBack(new CloseCallBack(this, "aaa"));
            this.getView().showForm(billShowParameter);
        }
    }
}
