/*
 * Lists the string keys of the record linking a candidate employee to a selection bill, with the
 * compared positions, the position sequence and the count of matched dimensions.
 */
package kd.tdc.cadm.common.constants.brew;

/**
 * @desc 选拔匹配任职温度表字段常量类
 */
public interface BrewMatchConstants {
	/**
	 * 任职温度表人员
	 */
	public static final String FIELD_CANDEMPLOYEE = "candemployee";
	
	/**
	 * 选拔申请单
	 */
	public static final String FIELD_BREWBILL = "brewbill";
	
	/**
	 * 任职温度表 [人员岗位]
	 */
	public static final String FIELD_PERSONPOSITION = "personposition";
	
	/**
	 * 纬度匹配岗位(标准岗位)
	 */
	public static final String FIELD_MATCHPOSITION = "matchposition";
	
	/**
	 * 匹配纬度个数
	 */
	public static final String FIELD_MATCHITEMNUMBER = "matchitemnumber";
	
	/**
	 * 岗位序列
	 */
	public static final String FIELD_POSITIONTYPE = "positiontype";
	
	/**
	 * 候选人分体页面 人员信息单据
	 */
	public static final String FIELD_PERSONINFO = "personinfo";
	
	/**
	 * 候选人分体页面 岗位要求单据
	 */
	public static final String FIELD_POSITIONREQ = "positionreq";
	
	/**
	 * Same value, "matchresult", as BrewMatchDetailConstants.ENTRY_FIELD_MATCHRESULT, though that
	 * one names a column of the match entry.
	 */
	public static final String FIELD_MATCHRESULT = "matchresult";
	
	
}
