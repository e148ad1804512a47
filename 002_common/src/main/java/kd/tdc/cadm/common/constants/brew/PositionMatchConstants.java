package kd.tdc.cadm.common.constants.brew;

/**
 * @desc 选拔岗位动态加载缓存key常量类
 */
public interface PositionMatchConstants {
	/**
	 * 选拔申请单id
	 */
	public static final String PARAM_BREWBILLID = "brewbillid";
	
	/**
	 * 员工id
	 */
	public static final String PARAM_EMPLOYEEID = "employeeid";
	
	/**
	 * 人员id
	 */
	public static final String PARAM_PERSON = "personid";
}
