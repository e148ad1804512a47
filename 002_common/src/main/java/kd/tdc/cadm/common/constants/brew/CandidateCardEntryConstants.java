package kd.tdc.cadm.common.constants.brew;

/**
 * @desc 选拔候选人标签分录字段常量类
 */
public interface CandidateCardEntryConstants {
	/**
	 * 【分录】人员记录
	 */
	public static final String FIELD_PERSON = "candcardperson";
	
	/**
	 * 【分录】员工记录
	 */
	public static final String FIELD_EMPLOYEE = "candcardemployee";
	
	/**
	 * 【分录】现任任(兼)职部门
	 */
	public static final String FIELD_ADMINORG = "candcardadminorg";
	
	/**
	 * 【分录】岗位序列
	 */
	public static final String FIELD_POSITIONTYPE = "candcardpositiontype";
	
	/**
	 * 【分录】岗位
	 */
	public static final String FIELD_POSITION = "candcardposition";
	
	/**
	 * 【分录】标准岗位
	 */
	public static final String FIELD_STD_POSITION = "candcardstdposition";
	/**
	 * 【分录】岗位（新增）
	 */
	public static final String FIELD_JOB = "candcardjob";
	/**
	 * 【分录】是否管理岗位
	 */
	public static final String FIELD_IS_MANAGE_POS = "candcardismanagepos";
	
	/**
	 * 【分录】达成共识
	 */
	public static final String FIELD_IS_BREW_PASS = "isbrewpass";
	
	/**
	 * 【分录】备注
	 */
	public static final String FIELD_BREW_COMMENT = "candbrewcomment";
	
	/**
	 * 【分录】提名人
	 */
	public static final String FIELD_NOMINATE_HANDLER = "nominatehandler";
	
	/**
	 * 【分录】提名记录
	 */
	public static final String FIELD_CACHE_NOMINATE_HANDLER = "cachenominatehandler";
	
	/**
	 * 【分录】年龄
	 */
	public static final String FIELD_AGE = "candcardage";
	
	/**
	 * 【分录】性别
	 */
	public static final String FIELD_GENDER = "candcardgender";
	
	/**
	 * 【分录】当前级别部门工龄
	 */
	public static final String FIELD_SERVICE_LEN = "candcardservicelen";
	
	/**
	 * 【分录】集团工龄
	 */
	public static final String FIELD_ENT_SERVICE_LEN = "candcardentservicelen";
	
	/**
	 * 【分录】职级
	 */
	public static final String FIELD_JOB_LEVEL = "candcardjoblevel";
	
	/**
	 * 【分录】岗位意向
	 */
	public static final String FIELD_POS_NUM = "candcardposnum";
	
	/**
	 * 【分录】管理岗位意向
	 */
	public static final String FIELD_MANAGE_POS_NUM = "candcardmanageposnum";
	
	/**
	 * 【分录】当前申请公司
	 */
	public static final String FIELD_COMPANY = "candcardcompany";
	
	/**
	 * 【分录】是否为比较集团间人员行
	 */
	public static final String FIELD_CMPEMP = "candcardcmpemp";
	
	/**
	 * 【分录】是否为比较公司间人员行
	 */
	public static final String FIELD_DEPEMP = "candcarddepemp";
	
	// 人员标签
	/**
	 * 年龄
	 */
	public static final String CARDFLEX_AGE = "cardflexage";
	/**
	 * 现任部门工龄
	 */
	public static final String CARDFLEX_SERVICELEN = "cardflexservicelen";
	/**
	 * 集团工龄
	 */
	public static final String CARDFLEX_ENTSERVICELEN = "cardflexentservicelen";
	/**
	 * 职级
	 */
	public static final String CARDFLEX_JOBLEVEL = "cardflexjoblevel";
	/**
	 * 现任岗位
	 */
	public static final String CARDFLEX_CARDPOS = "cardpos";
	/**
	 * 现任管理岗位
	 */
	public static final String CARDFLEX_CARDMANAGEPOS = "cardmanagepos";
}
