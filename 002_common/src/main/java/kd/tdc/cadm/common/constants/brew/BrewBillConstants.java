/*
 * Gathers the string keys used around the selection bill: header fields, nominee entry columns,
 * button and operation keys, parameter names for passed values, card labels for candidates,
 * match-degree fields, export titles and paging controls. Several names share one value.
 * BREW_STATUS and FIELD_BREW_STATUS are both "brewstatus", and BREW_POSITION and
 * FIELD_BREW_POSITION are both "brewposition", so either name reads the same field. Dotted values
 * such as "brewposition.id" join a field key with a property of that field. All values are
 * compile-time constants inlined into callers, so any edit here reaches a caller only once that
 * caller is rebuilt.
 */
package kd.tdc.cadm.common.constants.brew;

/**
 * @desc 选拔申请单字段常量类
 */
public interface BrewBillConstants {
	// 字段
	/**
	 * 选拔状态
	 */
	public static final String BREW_STATUS = "brewstatus";
	
	/**
	 * 选拔岗位(表单)
	 */
	public static final String BREW_POSITION = "brewposition";
	/**
	 * 选拔岗位(字段)
	 */
	public static final String BREW_POSITION_ID = "brewposition.id";
	
	/**
	 * 操作权限
	 */
	public static final String OP_HAS_REVOCATION_PERM = "hasrevocationperm";
	
	/**
	 * 撤销(表单)
	 */
	public static final String BTN_REVOCATION = "revocation";
	
	/**
	 * 撤销(列表)
	 */
	public static final String BTN_REVOCATION_LIST = "revocationlist";
	
	/**
	 * 退回理由
	 */
	public static final String WITH_DRAW_REASON = "withdrawreason";
	
	/**
	 * 选拔日期
	 */
	public static final String BREW_DATE = "brewdate";
	
	/**
	 * 拟取消选拔理由
	 */
	public static final String BREW_COMMENT = "brewcomment";


	/**
	 * 管理组织
	 */
	public static final String FIELD_ORG = "org";
	
	/**
	 * 单据编号
	 */
	public static final String FIELD_BILL_NO = "billno";
	
	/**
	 * 单据状态
	 */
	public static final String FIELD_BREW_STATUS = "brewstatus";
	
	/**
	 * 选拔岗位
	 */
	public static final String FIELD_BREW_POSITION = "brewposition";
	
	/**
	 * 任职部门
	 */
	public static final String FIELD_ADMINORG = "adminorg";
	
	/**
	 * 任职公司
	 */
	public static final String FIELD_COMPANY = "company";

	/**
	 * 任职人员number
	 */
	public static final String FIELD_PERSON_NUMBER = "person.number";

	/**
	 * 任职人员name
	 */
	public static final String FIELD_PERSON_NAME = "person.name";
	
	/**
	 * 拟选拔人数
	 */
	public static final String FIELD_CANDIDATE_NUM = "candidatenum";
	
	/**
	 * 拟通过人数
	 */
	public static final String FIELD_BREW_PASS_NUM = "brewpassnum";
	
	/**
	 * 提名人:提名人名称
	 */
	public static final String FIELD_BREW_CANDIDATE = "brewcandidate";
	
	/**
	 * 提名人：人员姓名
	 */
	public static final String FIELD_BREWCANDIDATE_PERSON_NAME = "brewcandidate.person.name";
	
	/**
	 * 提名人: 提名参与人
	 */
	public static final String FIELD_BREWPARTICIPANT = "brewparticipant";
	
	/**
	 * 提名人：提名参与人名称
	 */
	public static final String FIELD_BREWPARTICIPANT_NAME = "brewparticipant.name";
	
	/**
	 * 提名人：提名跟进人
	 */
	public static final String FIELD_BREWFOLLOWUPPER = "brewfollowupper";
	
	/**
	 * 提名人：提名跟进人名称
	 */
	public static final String FIELD_BREWFOLLOWUPPER_NAME = "brewfollowupper.name";
	
	/**
	 * 提名人：提名简介
	 */
	public static final String FIELD_BREWDESCRIPTION = "brewdescription";
	
	// 体现信息
	/**
	 * 拟提名人选(列表)
	 */
	public static final String ENTRY_POSPERSON = "pospersonentry";
	/**
	 * 人选提名情况(列表)
	 */
	public static final String ENTRY_CANDIDATE = "candidateentry";
	/**
	 * 提名情况(表单)
	 */
	public static final String ENTRY_ENTRYENTITY = "entryentity";
	/**
	 * 拟提名人选列表(表单)提名情况（人员）
	 */
	public static final String ENTRY_ENTRYENTITY_PERSON = "entryentity.person";
	/**
	 * 拟提名人选列表(表单)提名情况（提名人）
	 */
	public static final String ENTRY_ENTRYENTITY_NOMHANDLER = "entryentity.nomhandler";
	/**
	 * 人选提名情况传值
	 */
	public static final String PARAM_CANDIDATE_DATA = "candidatedata" ;
	/**
	 * 人选对比传值
	 */
	public static final String PARAM_CANDIDATE_COMPARE_DATA = "candidateCompareData" ;
	/**
	 * 人选人员内码
	 */
	public static final String PARAM_CANDIDATE_PERSON_ID = "candidatepersonid";
	/**
	 * Key "nomhandler.id" reads the nominator's id with no entry prefix, whereas
	 * ENTRY_ENTRYENTITY_NOMHANDLER names that column under "entryentity.", so the two address it
	 * from different starting points.
	 */
	public static final String BILL_NOMHANDLER_ID = "nomhandler.id";
	// 人员标签
	/**
	 * 人员
	 */
	public static final String CARD_PERSON = "card_person";
	/**
	 * 年龄
	 */
	public static final String CARD_AGE = "card_age";
	/**
	 * 性别
	 */
	public static final String CARD_GENDER = "card_gender";
	/**
	 * 现任部门
	 */
	public static final String CARD_ADMINORG = "card_adminorg";
	/**
	 * 当前部门年限
	 */
	public static final String CARD_SERVICELEN = "card_servicelen";
	/**
	 * 集团工作年限
	 */
	public static final String CARD_ENTSERVICELEN = "card_entservicelen";
	/**
	 * 职级
	 */
	public static final String CARD_JOBLEVEL = "card_joblevel";
	/**
	 * 现任岗位
	 */
	public static final String CARD_POSITION = "card_position";
	/**
	 * 岗位意向-人
	 */
	public static final String CARD_EMPLOYEE = "card_employee";
	/**
	 * 现任岗位
	 */
	public static final String CARD_POSITIONNUM = "card_positionnum";
	/**
	 * 管理岗位
	 */
	public static final String CARD_MANAGEPOSITIONNUM = "card_managepositionnum";
	/**
	 * 管理岗位
	 */
	public static final String CARD_ISMANAGEPOSITION = "card_ismanageposition";

	/**
	 * 申请公司
	 */
	public static final String CARD_COMPANY = "card_company";

	/**
	 * 是否为比较集团间人员行
	 */
	public static final String CARD_CMPEMP = "card_cmpemp";

	/**
	 *是否为比较公司间人员行
	 */
	public static final String CARD_DEPEMP = "card_depemp";
	/**
	 * 岗位序列
	 */
	public static final String CARD_POSITIONTYPE = "card_positionType";
	/**
	 * 岗位
	 */
	public static final String CARD_JOB = "card_job";
	/**
	 * 岗位(新增)
	 */
	public static final String CARD_STDPOSITION = "card_stdPosition";

	/**
	 * 学历匹配度
	 */
	public static final String FIELD_DIPLOMAISMATCH = "diplomaismatch";
	/**
	 * 年龄匹配度
	 */
	public static final String FIELD_AGEISMATCH = "ageismatch";
	/**
	 * 知识匹配度
	 */
	public static final String FIELD_KNOWLEDGEISMATCH = "knowledgeismatch";
	/**
	 * 技能匹配度
	 */
	public static final String FIELD_SKILLISMATCH = "skillismatch";
	/**
	 * 素质与能力匹配度
	 */
	public static final String FIELD_ABILITYISMATCH = "abilityismatch";
	/**
	 * 工作经验匹配度
	 */
	public static final String FIELD_EXPISMATCH = "expismatch";
	/**
	 * 是否取消操作
	 */
	public static final String IS_OP_CANCEL = "isOpCancel";
	
	// 导出结果标题
	public static final String EXPORT_HEAD_BILL_NO = "billno";
	/**
	 * Export titles reuse field-style values. EXPORT_HEAD_BILL_NO above equals FIELD_BILL_NO, and
	 * this one equals AppointRecordConstants.FIELD_POSITION, so the string alone does not show
	 * whether it names a title or a field.
	 */
	public static final String EXPORT_HEAD_POSITION = "position";
	public static final String EXPORT_HEAD_JOB = "job";
	/**
	 * Camel-cased "standardPosition" differs from the lowercase "standardposition" in
	 * AppointRecordConstants. Java string equality and hash lookups are case-sensitive, so the two
	 * keys are not interchangeable.
	 */
	public static final String EXPORT_HEAD_STANDARD = "standardPosition";
	/**
	 * Value "status" differs from the "brewstatus" field key, so this export title and the bill's
	 * status field never share a key.
	 */
	public static final String EXPORT_HEAD_STATUS = "status";
	/**
	 * Title key for a single match column, kept apart from the six per-dimension keys,
	 * FIELD_DIPLOMAISMATCH through FIELD_EXPISMATCH, declared above.
	 */
	public static final String EXPORT_HEAD_IS_MATCH = "ismatch";
	public static final String EXPORT_HEAD_FAIL_REASON = "failreason";
	
	/**
	 * 操作：删除
	 */
	public static final String OP_LIST_DELETE = "listdelete";
	/**
	 * The only non-String constant in this interface: an int of 50 that names no field. As a
	 * constant int it is copied into every class that uses it, so changing it reaches those
	 * classes only after they are recompiled.
	 */
	public static final int MAX_CANDIDATE_NUM = 50;
	/**
	 * 岗位序列
	 */
	public static final String POSITION_TYPE = "positiontype"; 
	/**
	 * 选拔岗位(标准岗位)
	 */
	public static final String BREW_STANDARD_POSITION = "brewstandardposition";
	/**
	 * 选拔岗位(岗位)
	 */
	public static final String BREW_JOB = "brewjob";
	/**
	 * 选拔对象
	 */
	public static final String BREW_OBJECT = "brewObject";

	/**
	 * 当前页面
	 */
	public static final String CURRENT_PAGE = "currentpage";
	/**
	 * 人员记录总数
	 */
	public static final String TOTAL_NUM = "totalnum";
	/**
	 * 总页数
	 */
	public static final String TOTAL_PAGE = "totalpage";
	/**
	 * 分页flex
	 */
	public static final String PAGING_FLEX = "pagingflex";
	/**
	 * 所有选拔职务候选人
	 */
	public static final String TOTAL_CADRES = "totalcadres";
	/**
	 * 上一页
	 */
	public static final String PRE_PAGE = "prepage";
	/**
	 * 下一页
	 */
	public static final String NEXT_PAGE = "nextpage";
}
