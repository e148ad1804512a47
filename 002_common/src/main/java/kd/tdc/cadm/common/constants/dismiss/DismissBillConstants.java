package kd.tdc.cadm.common.constants.dismiss;

/**
 * @desc 免职申请单常量类
 */
public interface DismissBillConstants {
	
	/**
	 * 免职申请单号
	 */
	public static final String FIELD_BILLNO = "billno";
	
	/**
	 * 员工对象
	 */
	public static final String FIELD_EMPLOYEE = "employee";
	
	/**
	 * 免职人员
	 */
	public static final String FIELD_PERSON = "person";
	
	/**
	 * 兼职部门
	 */
	public static final String FIELD_DEPEMP = "depemp";
	
	/**
	 * 兼职公司
	 */
	public static final String FIELD_CMPEMP= "cmpemp";
	
	/**
	 * 免职岗位
	 */
	public static final String FIELD_DISMISS_POSITION = "dposition";
	
	/**
	 * 免职标准岗位
	 */
	public static final String FIELD_DISMISS_JOB = "djob";
	
	/**
	 * 免职岗位(标准岗位)
	 */
	public static final String FIELD_DISMISS_STANDARD_POSITION = "dstandardposition";
	
	/**
	 * 免职部门
	 */
	public static final String FIELD_DISMISS_ADMINORG = "dadminorg";
	
	/**
	 * 免职公司
	 */
	public static final String FIELD_DISMISS_COMPANY = "dcompany";
	
	/**
	 * 任职开始日期
	 */
	public static final String FIELD_APPOINT_STARTDATE = "appointstartdate";
	
	/**
	 * 任职截至日期
	 */
	public static final String FIELD_APPOINT_ENDDATE = "appointenddate";
	
	/**
	 * 任免状态
	 */
	public static final String FIELD_APPOINTSTATUS = "appointstatus";
	
	/**
	 * 任职方式
	 */
	public static final String FIELD_APPOINTTYPE = "appointtype";
	
	/**
	 * 是否快速免职
	 */
	public static final String FIELD_ISQUICKDISMISS = "applytype";
	
	/**
	 * 提名信息
	 */
	public static final String FIELD_NOMINATESTATUS = "nominatestatus";
	
	/**
	 * 申请分类
	 */
	public static final String FIELD_APPLYKIND = "applykind";
	
	/**
	 * 兼任公司（备份字段）
	 */
	public static final String FIELD_BCOMPANY = "bcompanyhis";
	
	/**
	 * 兼任部门（备份字段）
	 */
	public static final String FIELD_BADMINORG = "badminorghis";
	
	/**
	 * 兼任岗位（备份字段）
	 */
	public static final String FIELD_BPOSITION = "bpositionhis";
	
	/**
	 * 兼任岗位(新)（备份字段）
	 */
	public static final String FIELD_BJOB = "bjobhis";
	
	/**
	 * 兼任岗位(原)（备份字段）
	 */
	public static final String FIELD_BSTANDARD = "bstandardpositionhis";
	
	/**
	 * 操作-新增
	 */
	public static final String OP_NEWDISMISS = "newdismiss";
	
	/**
	 * 操作-通过选拔免职
	 */
	public static final String OP_QUICKDISMISS = "quickdismiss";
	
	/**
	 * 操作-保存为草稿
	 */
	public static final String OP_SAVE = "save";
	
	/**
	 * 免职申请单id
	 */
	public static final String DISMISS_BILL_ID = "dismissbillid";
}
