/*
 * Collects the string keys of the appointment bill's fields as compile-time constants, so other
 * classes read these names instead of writing the literals. Each value is inlined where it is
 * used, so changing a key here reaches a caller only after that caller is recompiled.
 */
package kd.tdc.cadm.common.constants.appointrecord;

/**
 * @desc 任免申请单字段常量类
 */
public interface AppointRecordConstants {
	
	/**
	 * 任职公司
	 */
	public static final String FIELD_COMPANY = "company";
	
	/**
	 * 任职部门
	 */
	public static final String FIELD_ADMINORG = "adminorg";
	
	/**
	 * 任职岗位
	 */
	public static final String FIELD_POSITION = "position";
	
	/**
	 * 任职日期
	 */
	public static final String FIELD_APPOINTDATE = "appointdate";
	
	/**
	 * 任职方式
	 */
	public static final String FIELD_APPOINTTYPE = "appointtype";
	
	/**
	 * 类型
	 */
	public static final String FIELD_ISPRIMAPPOINT = "isprimappoint";
	
	/**
	 * Key "appointid" is named without the FIELD_ prefix that the other field keys here carry, so
	 * callers must use this name as it stands.
	 */
	public static final String APPOINT_ID = "appointid";
	/**预提拔日期**/
	public static final String PRE_POSITIVE_DATE = "prepositivedate";
	
	/**
	 * 标准岗位
	 */
	public static final String FIELD_JOB = "job";
	
	/**
	 * 任职理由
	 */
	public static final String FIELD_APPOINTREASON = "appointreason";
	
	/**
	 * 业务状态
	 */
	public static final String FIELD_BIZ_STATUS = "bizstatus";
	
	/**
	 * 免职申请单id
	 */
	public static final String FIELD_DISMISS_BILL_ID = "dismissbillid";
	
	/**
	 * 标准岗位
	 */
	public static final String FIELD_STANDARD_POSITION = "standardposition";
	/**
	 * 岗位序列
	 */
	public static final String FIELD_POSITION_TYPE = "positiontype";

}
