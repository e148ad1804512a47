package kd.tdc.cadm.common.constants.brew;

/**
 * @desc 选拔匹配明细字段常量类
 */
public interface BrewMatchDetailConstants {
	/**
	 * 人员
	 */
	public static final String FIELD_PERSON = "person";
	
	/**
	 * 员工
	 */
	public static final String FIELD_EMPLOYEE = "employee";
	
	/**
	 * 人员岗位
	 */
	public static final String FIELD_PERSONPOSITION = "personposition";
	
	/**
	 * 人员标准岗位
	 */
	public static final String FIELD_PERSONSTDPOSITION = "personstdposition";
	
	/**
	 * 人员岗位(岗位)
	 */
	public static final String FIELD_PERSONJOB = "personjob";
	
	/**
	 * 人员岗位序列
	 */
	public static final String FIELD_POSITIONTYPE = "personpositiontype";
	
	/**
	 * 选拔岗位
	 */
	public static final String FIELD_BREWPOSITION = "brewposition";
	
	/**
	 * 匹配明细分录
	 */
	public static final String ENTRY_MATCHENTRY = "matchentry";
	
	/**
	 * 【分录】选拔岗位匹配维度
	 */
	public static final String ENTRY_FIELD_MATCHITEM = "matchitem";
	
	/**
	 * 【分录】选拔岗位匹配维度编码
	 */
	public static final String ENTRY_FIELD_ITEMKEY = "itemkey";
	
	/**
	 * 【分录】人员情况
	 */
	public static final String ENTRY_FIELD_PERSONINFO = "personinfo";
	
	/**
	 * 【分录】岗位要求
	 */
	public static final String ENTRY_FIELD_POSITIONINFO = "positioninfo";
	
	/**
	 * 【分录】匹配结果
	 */
	public static final String ENTRY_FIELD_MATCHRESULT = "matchresult";
	
	/**
	 * 岗位对应的matchitem
	 * 学历要求
	 */
	public static final String POSITION_PROPERTY_DIPLOMAREQ_NAME = "diplomareq.name";
	
	/**
	 * 年龄要求
	 */
	public static final String POSITION_PROPERTY_AGEREQ = "agereq";
	
	/**
	 * 知识要求
	 */
	public static final String POSITION_PROPERTY_KNOWLEDGEREQ = "knowledgereq";
	
	/**
	 * 技能要求
	 */
	public static final String POSITION_PROPERTY_SKILLREQ = "skillreq";
	
	/**
	 * 素质与能力要求
	 */
	public static final String POSITION_PROPERTY_ABILITYREQ = "abilityreq";
	
	/**
	 * 工作经历要求
	 */
	public static final String POSITION_PROPERTY_EXPERIENCEREQ = "experiencereq";
	
	/**
	 * 传参
	 */
	public static final String PARAM_MATCHDATA = "matchdata";
	
	/**
	 * 匹配情况- 匹配项无内容
	 */
	public static final String MATCH_EMPTY = "30";
}
