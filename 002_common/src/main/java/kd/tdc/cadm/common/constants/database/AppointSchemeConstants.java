package kd.tdc.cadm.common.constants.database;

/**
 * @desc 任免方案常量类
 */
public interface AppointSchemeConstants {
	
	/**
	 * 字段:人员核查项目分录
	 */
	public static final String AUDIT_ITEM_ENTRY = "audititementry";
	
	/**
	 * 字段:[分录]核查项目
	 */
	public static final String AUDIT_ITEMS = "audititems";
	
	/**
	 * 字段:核查项目
	 */
	public static final String AUDIT_ITEM = "audititem";
	
	/**
	 * 字段：核查项sourcevid
	 */
	public static final String AUDITITEM_SOURCEVID = "audititem.sourcevid";
	
	/**
	 * 操作：新增存储后记录 donothing_addentry
	 */
	public static final String DONOTHING_ADDENTRY = "donothing_addentry";
	
	/**
	 * 删除entry 
	 */
	public static final String DELETE_ENTRY = "deleteentry";
	
	/**
	 * 人员核查项目是否必填
	 */
	public static final String AUDIT_REQUIRE = "require";
	
	/**
	 * 任命任免记录是否已经存在核查项，存在则默认选中
	 */
	public static final String AUDIT_ITEM_ID = "audititem.id";
}
