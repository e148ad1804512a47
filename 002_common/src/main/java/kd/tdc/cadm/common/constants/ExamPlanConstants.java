/*
 * Declares control keys, cache names, parameter names and field names for the exam plan form. One
 * tab chooses exam items through a left tree, a right tree and add and remove buttons. Another tab
 * sorts groups and items. The two add-mode codes are the strings 10 and 20 and match only as exact
 * text. GROUP and ENTRY_FIELD_GROUP share the value group, and ENTRY_FIELD_EXAM_ITEM and
 * FIELD_ITEMREMARKENTRY_EXAMITEM share examitem. Changing one of these constants leaves the other
 * unchanged.
 */
package kd.tdc.cadm.common.constants;

public interface ExamPlanConstants {

    /**
     * Uses the donothing_ prefix, like donothing_ok and donothing_termination in
     * AppointCommonConstants.
     */
    String ADD_ENTRY_KEY = "donothing_addentry";
    String EXAM_TYPE = "examtype";

    /** ==========================选择考察项目选项卡===========================================*/
    /** 左树搜索控件Key */
    String CSK_LEFT_SEARCH = "srcsearchap";
    /** 右树搜索控件Key */
    String CSK_RIGHT_SEARCH = "destsearchap";
    /** 添加按钮 */
    String BTN_ITEMADD = "btn_itemadd";
    /** 移除按钮 */
    String BTN_ITEMDEL = "btn_itemdel";
    /** 底下确定按钮 */
    String SURE = "sure";
    /** 选择考察项目页签 */
    String CHOOSE_EXAMITEM = "chooseexamitem";
    /** 考察项目项排序页签 */
    String SORT_EXAMITEM = "sortexamitem";

    /** 考察项目项左树*/
    String CSK_LEFT_TREE = "srctreeviewap";
    /** 考察项目项右树*/
    String CSK_RIGHT_TREE = "desttreeviewap";

    /**
     * Has the same value as ENTRY_FIELD_GROUP further down, although the two are separate
     * constants.
     */
    String GROUP = "group";
    /**
     * The three tree cache keys have distinct, mixed-case values. A lookup must match each value's
     * case exactly, since initLeftRoot and initleftroot are different keys.
     */
    String LEFT_TREE_CACHE = "initLeftRoot";
    String LEFT_TREE_MAP_CACHE = "LeftTreeMapRelation";
    String RIGHT_TREE_CACHE = "rightTreeCache";
    /**
     * A camel-case parameter name, separate from the entryparentid parameter below. The two values
     * never match each other.
     */
    String PARENT_ID = "parentId";
    String NONE_STR = "";

    /** =========================考察项目排序选项卡=============================================*/
    /** 考察项目页签 */
    String EXAM_PLAN_ENTRY = "examplanentry";
    /** 六级结构考察项目项字段ID */
    String FIELD_PLAN_EXAM_ITEM = "planexamitem";
    /** 参数 选中的考察项目项 */
    String PARAM_SELECT_ITEM_ID = "selectitemid";
    /** 分组排序分录 */
    String GROUP_ENTRY = "groupentry";
    /** 分组排序分录 分组字段*/
    String ENTRY_FIELD_GROUP = "group";
    /** 考察项目项排序页签 */
    String ITEM_ENTRY = "itementry";
    /** 考察项目项排序页签 考察项目项字段*/
    String ENTRY_FIELD_EXAM_ITEM = "examitem";
    /** 参数 考察项目项的父节点Id */
    String PARAM_ENTRY_PARENT_ID = "entryparentid";
    /** 参数 考察项目项对应的的父节点名称缓存Map */
    String PARAM_ENTRY_ITEM_MAP = "entryitemmap";

    /** 计划数据分组字段 */
    String FIELD_ITEMGROUP = "itemgroup";
    /** 考察方式 */
    String FIELD_PLANEXAMWAY = "planexamway";
    /** 处理人策略 */
    String FIELD_HANDLERPOLICY = "handlerpolicy";
    /** 处理场景 */
    String FIELD_HANDLERSCENE = "handlerscene";
    /** 时效 */
    String FIELD_EXAMSLA = "examsla";
    /** 添加方式 */
    String FIELD_ADDMODE = "addmode";
    /** 添加方式 处理人策略 */
    String FIELD_ADD_HANDLERPOLICY_MODE = "10";
    /** 添加方式 分组成员 */
    String FIELD_ADD_GROUPMEMBER_MODE = "20";
    /** 分组成员 */
    String FIELD_GROUPMEMBER = "groupmember";
    /** 备注操作 */
    String REMARK_OPERATION = "remarkoperation";
    /** 分组名称*/
    String FIELD_ITEMGROUP_NAME = "name";
    /** 考察项目项备注分录 */
    String ITEM_REMARK_ENTRY = "itemremarkentry";
    /** 考察项目项备注分录字段 分组名称 */
    String FIELD_ITEMREMARKENTRY_GROUPNAME = "groupname";
    /** 考察项目项备注分录字段 考察项目项 */
    String FIELD_ITEMREMARKENTRY_EXAMITEM = "examitem";
    /** 考察项目项备注分录字段 备注 */
    String FIELD_ITEMREMARKENTRY_ITEMREMARK = "itemremark";
    /** 考察项目项备注参数 当前行索引 */
    String CURRENT_ROW_INDEX = "currentRowIndex";
    /**
     * A separate key from itemremarkentry, the item remark entry declared above.
     */
    String REMARK_ENTRY_ENTITY = "remarkentryentity";
}
