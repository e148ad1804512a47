/*
 * Reads, creates and updates interview (cooperation) records of the "cadm_examinecooperate"
 * entity, all through one shared static repository helper. initData builds one record per examine
 * plan entry, fills in handlers, interviewees, detail items and remarks, and saves them in one
 * batch. startCoop either moves a record to to-be-handled or, on a restart, discards it and saves
 * a reset clone as the new latest version. terminationUnHandledExamCoop messages each affected
 * record's handlers and sets a new status in bulk. The query methods either drop discarded records
 * or keep only the latest version for an arrange record.
 */
package kd.tdc.cadm.bussiness.domain.examine.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 面谈Service
 */
public class ExamineCoopDomainService {

	/**
	 * Shared by every instance and method, so all reads and writes in this class go to the same
	 * entity.
	 */
	private final static HRBaseServiceHelper EXAMINE_COOP_REPOSITORY = new HRBaseServiceHelper("cadm_examinecooperate");

	/**
	 * 根据考察单ID查询面谈
	 * @param selectProperties
	 * @param examineId
	 * @return
	 */
	public DynamicObject[] queryByExamineId(String selectProperties, Long examineId){
		QFilter examineFilter = new QFilter("examinebillid", "=", examineId);
		// Discarded records are excluded, and the result is sorted by id in descending order.
		QFilter coopStatusFilter = new QFilter("coopstatus", "!=", ExamCoopStatusEnum.DISCARD.getNumber());
		return EXAMINE_COOP_REPOSITORY.query(selectProperties, new QFilter[]{examineFilter,coopStatusFilter}, "id desc");
	}

	/**
	 * 根据面谈安排记录获取面谈实例
	 * @param selectProperties 查询列属性，多个属性之间用","隔开，如："billno,name"支持分录查询,格式如："billno,name,entryentity.id"，表示查询分录的id值。
	 * @param arrangeRecordId 面谈安排记录id
	 * @return DynamicObject[] 查询的动态实例
	 */
	public DynamicObject[] queryExamineCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
		QFilter examineFilter = new QFilter("examarrrecordid", "=", arrangeRecordId);
		// Only the latest version is returned, because a restart keeps the replaced record with
		// islatest set to false.
		QFilter isLatestFilter = new QFilter("islatest", "=", true);
		return EXAMINE_COOP_REPOSITORY.query(selectProperties, new QFilter[]{examineFilter,isLatestFilter}, "id desc");
	}

	/**
	 * 根据id查询面谈实例
	 * @param selectProperties
	 * @param id
	 * @return
	 */
	public DynamicObject queryExamCoopById(String selectProperties,Long id){
		// Loads only the listed properties, so callers may read and set only those fields.
		return EXAMINE_COOP_REPOSITORY.queryOne(selectProperties,id);
	}

	/**
	 * 根据id查询面谈实例
	 * @param id
	 * @return
	 */
	public DynamicObject queryExamCoopById(Long id){
		// Loads the whole object, which startCoop relies on so that its clone carries every field.
		return EXAMINE_COOP_REPOSITORY.queryOne(id);
	}

	/**
	 * 更新面谈实例
	 * @param examCoop
	 */
	public void updateExamCoop(DynamicObject examCoop){
		// Writes the changes of an already stored record back to the entity.
		EXAMINE_COOP_REPOSITORY.updateDataOne(examCoop);
	}

	/**
	 * 初始化面谈数据
	 * @param examineBill
	 * @param examPlan
	 * @param handlerMap
	 * @param intervieweeMap
	 * @param examineArrangeRecordId
	 * @return
	 */
	public List<DynamicObject> initData(DynamicObject examineBill, DynamicObject examPlan,
										Map<String, List<Long>> handlerMap, Map<String, List<Long>> intervieweeMap, long examineArrangeRecordId) {
		//初始化面谈数据
		long examineId = examineBill.getLong("id");

		// One interview record is built per plan entry, so a plan with no entries leads to an
		// empty save and an empty list.
		DynamicObjectCollection examPlanEntry = examPlan.getDynamicObjectCollection("examplanentry");
		List<DynamicObject> examCoops = new ArrayList<>(examPlanEntry.size());

		Date currDate = new Date();
		long currUserId = RequestContext.get().getCurrUserId();
		for (DynamicObject examPlanEntryRow : examPlanEntry) {
			String id = examPlanEntryRow.getString("id");
			// The handler map is keyed by the plan entry id as a string, and an entry with no
			// handlers gets an empty handler collection.
			List<Long> handlerIds = handlerMap.get(id);
			if(CollectionUtils.isEmpty(handlerIds)){
				handlerIds = new ArrayList<>();
			}
			DynamicObject examCoop = EXAMINE_COOP_REPOSITORY.generateEmptyDynamicObject();
			DynamicObjectCollection handlerCol = examCoop.getDynamicObjectCollection("coophandler");
			// Clears the collection so that only the handlers from the map end up on the new
			// record.
			handlerCol.clear();
			for (Long handlerId : handlerIds) {
				DynamicObject item = handlerCol.addNew();
				item.set("fbasedataid", handlerId);
			}
			String itemGroupName = examPlanEntryRow.getString("itemgroup.name");
			// Interviewees are keyed by item group name rather than entry id, so entries that
			// share a group name get the same interviewees.
			List<Long> intervieweeUserIds = intervieweeMap.get(itemGroupName);
			DynamicObjectCollection intervieweeCol = examCoop.getDynamicObjectCollection("interviewee");
			intervieweeCol.clear();
			if(!CollectionUtils.isEmpty(intervieweeUserIds)){
				for (Long intervieweeId : intervieweeUserIds) {
					DynamicObject item = intervieweeCol.addNew();
					item.set("fbasedataid", intervieweeId);
				}
			}
			examCoop.set("coophandler",handlerCol);
			examCoop.set("interviewee",intervieweeCol);
			// The bill must carry both a person and a nominate bill, since their ids are read
			// without null checks.
			examCoop.set("person",examineBill.getDynamicObject("person").getLong("id"));
			examCoop.set("nominatebill",examineBill.getDynamicObject("nominatebill").getLong("id"));
			examCoop.set("billno",examineBill.getString("billno"));
			examCoop.set("examinebillid",examineId);
			examCoop.set("coopstatus",ExamCoopStatusEnum.NOT_START.getNumber());
			examCoop.set("createtime",currDate);
			examCoop.set("creator",currUserId);
			//目标族群
			examCoop.set("itemgroup",examPlanEntryRow.getDynamicObject("itemgroup").getLong("sourcevid"));

			// 是否加急
			examCoop.set("isurge", '0');

			//考察方案id
			examCoop.set("examplan",examPlan.getLong("id"));

			//考察结果方案id
			examCoop.set("examresultplan",examPlan.getDynamicObject("examresultplan").getLong("sourcevid"));
			//考察方式
			String planExamWay = examPlanEntryRow.getString("planexamway");

			// The plan entry's examine way is copied as it is, with no conversion.
			examCoop.set("coopexamway", planExamWay);

			// 面谈安排记录id
			examCoop.set("examarrrecordid", examineArrangeRecordId);
			// 最新版本
			examCoop.set("islatest", true);


			// Builds a map from examine item version id to remark; if an item appears twice, the
			// later row's remark wins.
			DynamicObjectCollection itemremarkentryCollection = examPlanEntryRow.getDynamicObjectCollection("itemremarkentry");
			Map<Long, String> itemRemarkMap = new HashMap<>(16);
			for (DynamicObject itemRemark : itemremarkentryCollection) {
				// Keyed by sourcevid so that it matches the sourcevid read from each plan item
				// when the detail rows are built.
				long examItemId = itemRemark.getLong("examitem.sourcevid");
				String remark = itemRemark.getString("itemremark");
				itemRemarkMap.put(examItemId, remark);
			}
			//考察sla
			examCoop.set("examsla",examPlanEntryRow.getBigDecimal("examsla"));

			//计划考察项目
			DynamicObjectCollection planExamItems = examPlanEntryRow.getDynamicObjectCollection("planexamitem");
			// An entry without planned items gets no detail rows at all.
			if(!CollectionUtils.isEmpty(planExamItems)){
				//明细行
				DynamicObjectCollection emptyExamPlanEntry = EXAMINE_COOP_REPOSITORY.generateEmptyEntryCollection(examCoop,
						"entryentity");
				for (DynamicObject planExamItem : planExamItems) {
					DynamicObject emptyExamPlanEntryRow =emptyExamPlanEntry.addNew();
					long examItemVid = planExamItem.getDynamicObject("fbasedataid")
							.getLong("sourcevid");
					emptyExamPlanEntryRow.set("examitem",examItemVid);
					String remarkStr = itemRemarkMap.get(examItemVid);
					// Empty remarks are skipped, so the detail row keeps its default value.
					if (HRStringUtils.isNotEmpty(remarkStr)) {
						emptyExamPlanEntryRow.set("itemremark", remarkStr);
					}
				}
				examCoop.set("entryentity", emptyExamPlanEntry);
			}
			examCoops.add(examCoop);
		}
		// All records are saved in one batch after the loop, and the same objects are returned to
		// the caller.
		EXAMINE_COOP_REPOSITORY.save(examCoops.toArray(new DynamicObject[0]));
		return examCoops;
	}

	/**
	 * 面谈催办
	 * @param examCoopId
	 * @return
	 */
	public DynamicObject urge(Long examCoopId) {
		// Loads only the urge fields plus the nominate bill and handlers, so the caller can use
		// them, for example to notify handlers.
		DynamicObject examCoop = this.queryExamCoopById("isurge,urgetime,nominatebill,coophandler",examCoopId);
		examCoop.set("isurge",Boolean.TRUE);
		examCoop.set("urgetime",new Date());
		EXAMINE_COOP_REPOSITORY.updateDataOne(examCoop);
		return examCoop;
	}


	/**
	 * Sends each affected record's handlers a template message, then saves the new status on all
	 * changed records in one update.
	 */
	public void terminationUnHandledExamCoop(List<Long> examineIds,ExamCoopStatusEnum coopStatusEnum,String msgTempNumber){
		QFilter examineIdFilter = new QFilter("examinebillid","in",examineIds);
		QFilter coopStatusFilter;
		// TERMINATED only touches records still to be handled; any other status selects every
		// record that is neither discarded nor not started.
		if(coopStatusEnum == ExamCoopStatusEnum.TERMINATED){
			coopStatusFilter = new QFilter("coopstatus","=",ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
		}else{
			coopStatusFilter = new QFilter("coopstatus","not in", Lists.newArrayList(ExamCoopStatusEnum.DISCARD.getNumber(),ExamCoopStatusEnum.NOT_START.getNumber()));
		}
		DynamicObject[] examCoops = EXAMINE_COOP_REPOSITORY.query("id,nominatebill,coophandler,coopstatus,modifier,modifytime"
			, new QFilter[]{examineIdFilter, coopStatusFilter});
		if(!HRArrayUtils.isEmpty(examCoops)){
			Date currDate = new Date();
			long currUserId = RequestContext.get().getCurrUserId();
			DynamicObjectCollection examColl = new DynamicObjectCollection();
			for (DynamicObject examCoop : examCoops) {
				boolean isDiscard = coopStatusEnum == ExamCoopStatusEnum.DISCARD;//是否作废，作废时不限当前面谈状态
				// Apart from DISCARD, only TO_BE_HANDLED records change. For example, with
				// TERMINATED a queried record in another status is skipped, gets no message and is
				// not updated.
				if(isDiscard || ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(examCoop.getString("coopstatus"))){
					//非作废时只处理待处理的面谈
					List<Long> userIds = examCoop.getDynamicObjectCollection("coophandler").stream()
						.map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
					//提名单据ID
					Long nominateId = examCoop.getLong("nominatebill.id");
					//面谈实例ID
					Long expedCoopId = examCoop.getLong("id");
					// Builds a link that opens the interview form for this record through its
					// formPkId.
					String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),"cadm_examinecooperate").setParameter("formPkId", String.valueOf(expedCoopId)).builder();
					//给办理人发消息
					BosMessageService.sendTemplateMessage(contentUrl,userIds,nominateId,"cadm_examinecooperate",msgTempNumber,expedCoopId);
					// The status is set only after the message call, and the change is written by
					// the batch update further down.
					examCoop.set("coopstatus",coopStatusEnum.getNumber());
					examCoop.set("modifier",currUserId);
					examCoop.set("modifytime",currDate);
					examColl.add(examCoop);
				}
			}
			if(!examColl.isEmpty()){
				// The update runs only if at least one record changed.
				EXAMINE_COOP_REPOSITORY.update(examColl.toArray(new DynamicObject[0]));
			}
		}
	}

	/**
	 * 查找考察单是否存在未作废的面谈
	 * @param examId 考察单Id
	 * @return boolean
	 */
	public boolean isExistsCoopNotDiscard(long examId) {

		QFilter idQFilter = new QFilter("examinebillid", "=", examId);
		QFilter statusQFilter = new QFilter("coopstatus", "!=", ExamCoopStatusEnum.DISCARD.getNumber());
		// True when the examine bill has at least one record in any status other than discarded.
		return EXAMINE_COOP_REPOSITORY.isExists(new QFilter[]{ idQFilter, statusQFilter });
	}

	/**
	 * 根据考察安排记录id查询面谈
	 * @param recordId
	 * @return
	 */
	public DynamicObject[] queryExamCoopByArrangeRecordId(Long recordId) {
		// Fields needed by the caller, including detail item scores and the handler id.
		String selectProperties = "starttime,coopstatus,examplan,coopresult,coopcomment,examsla,isurge,createtime,cooptaketime,itemgroup,entryentity.examitem,entryentity.score,handler.id";
		QFilter recordFilter = new QFilter("examarrrecordid", "=", recordId);
		QFilter isLatestFilter = new QFilter("islatest", "=", true);
		DynamicObject[] rlt = EXAMINE_COOP_REPOSITORY.query(selectProperties, new QFilter[]{recordFilter, isLatestFilter});
		return rlt;
	}

	/**
	 * 考察开始面谈
	 * @param coopType 安排类型 start_coop  面谈开始，restart_coop 面谈重新安排
	 * @param examCoopId 面谈安排信息ID
	 */
	public DynamicObject startCoop(String coopType, Long examCoopId) {
		//面谈开始
		DynamicObject coopRlt = null;
		DynamicObject examCoop = queryExamCoopById(examCoopId);
		Date currDate = new Date();
		long currUserId = RequestContext.get().getCurrUserId();
		// A plain start only stamps the start time, keeps the record latest and sets it to
		// to-be-handled.
		if ("start_coop".equals(coopType)) {
			examCoop.set("starttime", currDate);
			examCoop.set("islatest", true);
			examCoop.set("coopstatus", ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
			coopRlt = examCoop;
		}
		// A restart keeps the old record as discarded and not latest, then creates a reset copy
		// that becomes the latest.
		if ("restart_coop".equals(coopType)) {
			//面谈重新安排
			// 面谈安排原数据
			examCoop.set("coopstatus", ExamCoopStatusEnum.DISCARD.getNumber());
			examCoop.set("islatest", false);
			// 复制面谈安排新数据
			CloneUtils cloneUtils = new CloneUtils(false, true);
			// Clones the fully loaded record, so the copy starts with the same plan, handlers,
			// interviewees and detail rows.
			DynamicObject newExamCoop = (DynamicObject) cloneUtils.clone(examCoop);
			newExamCoop.set("creator", currUserId);
			newExamCoop.set("createtime", currDate);

			newExamCoop.set("coopstatus", ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
			newExamCoop.set("handler", null);
			newExamCoop.set("handletime",null);
			// The result and comment are cleared to a single space.
			newExamCoop.set("coopresult", " ");
			newExamCoop.set("coopcomment", " ");
			newExamCoop.set("starttime", currDate);
			newExamCoop.set("islatest", true);

			DynamicObjectCollection newEntryEntity = newExamCoop.getDynamicObjectCollection("entryentity");
			// Clears every detail row score so that the new round starts unscored.
			newEntryEntity.forEach(p -> p.set("score", null));

			// The new copy is saved before the old record is updated.
			EXAMINE_COOP_REPOSITORY.saveOne(newExamCoop);
			coopRlt = newExamCoop;
		}
		// Modifier stamps apply to the original record in both cases. For any other coopType the
		// record is still stamped and saved, and null is returned.
		examCoop.set("modifier", currUserId);
		examCoop.set("modifytime", currDate);
		EXAMINE_COOP_REPOSITORY.updateDataOne(examCoop);
		return coopRlt;
	}
}
