/*
 * Collects the string keys for the cooperative review flow as interface constants. Most are plain
 * keys. Values such as "appointtype.name", "org.name", "cooperateentry.id" and
 * "cooperateentry.cooperater.id" are dotted paths that step from an entry or reference to one of
 * its properties. A few values repeat elsewhere: "revdealtime" is held by both REV_DEAL_TIME and
 * REVIEW_HANDLE_TIME, and "matchactv" equals IssueConstants.FIELD_MATCH_ACTV.
 */
package kd.tdc.cadm.common.constants.review;

/**
 * 本模块常量设置
 */
public interface ReviewConstants {

    String ACT_ID = "matchactv";

    //子单
    /**
     * 协审率
     * */
    String COOP_COMP_RATE = "coopcomprate";
    /**
     * 审核通过率
     * */
    String REVIEW_PASS_RATE = "reviewpassrate";

    // 已确定推荐人（单据）
    /**
     * 确定协同推荐人单据
     * */
    String REVIEW_STATUS = "reviewstatus";

    // 已确定推荐人（子单）
    /**
     * 确定协同推荐人明细
     * */
    String COOPERATE_ENTRY = "cooperateentry";

    /**
     * 协审明细展示
     * */
    String COOPERSHOW_ENTRY = "coopershowentry";

    //协审人（单据）
    /**
     * 是否协同审核
     * */
    String COOP_STATUS = "coopstatus";

    /**
     * 是否协同审核(分录)
     */
    String COOP_STATUS_SHOW = "coopstatusshow";

    //协审人（子单）
    String REV_RESULT = "revresult";

    String REV_COMMENT = "revcomment";

    /**
     * URGE and URGESHOW follow the same pairing as COOP_STATUS and COOP_STATUS_SHOW or
     * COOP_SEND_TIME and COOP_SEND_SHOW_TIME, where the second key adds "show" to the first. Both
     * keys of a pair must be kept in step when renamed.
     */
    String URGE = "urge";

    /**
     * 分录催办按钮
     */
    String URGESHOW = "urgeshow";




    /**
     * "appointtype.name" reaches the name of the appointtype reference, whose bare key
     * "appointtype" is NominateConstants.FIELD_APPOINTTYPE.
     */
    String APPOINT_TYPE_NAME = "appointtype.name";

    String ORG_NAME = "org.name";

    /**
     * 协同审核变更历史分录
     * 页签
     */
    String COOPERATER ="cooperater";

    /**
     * 经办人
     */
    String SUB_HANDLER ="subhandler";

    /**
     * 审核处理时间
     */
    String REV_DEAL_TIME ="revdealtime";

    String IDS = "ids";
    /**
     * The "donothing_" values share one prefix and differ only by suffix: "areview" here, "submit"
     * in the next constant and "areview_list" further down.
     */
    String DO_NOTHING_A_REVIEW= "donothing_areview";

    String DO_NOTHING_SUBMIT= "donothing_submit";

    /**
     * 查询协审历史记录使用
     */
    String COOPERATER_ID = "cooperater.id";

    /**
     * 关注点
     */
    String REVIEW_POINTS = "reviewpoints";

    /**
     * 协审话题
     */
    String REVIEW_TOPIC = "reviewtopic";

    /**
     * 创建日期
     */
    String COOP_CREATE_TIME = "coopcreatetime";

    /**
     * 人员选择
     */
    String ENTRY_PERSON = "entryperson";
    /**
     * 人员选择
     */
    String ENTRY_PERSON_ID = "entryperson.id";

    /**
     * 创建者
     */
    String ENTRY_CREATOR = "entrycreator";

    /**
     * 创建者
     */
    String ENTRY_CREATOR_ID = "entrycreator.id";

    /**
     * 任免单
     */
    String ENTRY_NOMINATE_BILL = "entrynominatebill";

    /**
     * 任免单
     */
    String ENTRY_NOMINATE_BILL_ID = "entrynominatebill.id";

    /**
     * 审核明细id值
     */
    String COOPERATER_ENTRY_ID = "cooperateentry.id";

    /**
     * 协同审核明细id值
     */
    String COOPERSHOW_ENTRY_ID = "cooperatershow.id";

    /**
     * 协同审核处理时间
     */
    String REVIEW_HANDLE_TIME = "revdealtime";

    /**
     * 初始化收回率、通过率、催办率值
     */
    String INIT_VALUE = "0%";

    /**
     * 确定协同推荐人明细
     */
    String ENTRY_COOPER_ID = "cooperateentry.cooperater.id";

    /**
     * 协同要求办理天数
     */
    String COOP_TAKE_TIME = "cooptaketime";

    /**
     * 协审要求发送时间
     */
    String COOP_SEND_SHOW_TIME = "sendshowtime";

    /**
     * 协审要求发送时间
     */
    String COOP_SEND_TIME = "sendtime";


    String REVIEW = "review";
    String HEAD_BILL_INFO = "headbillinfo";
    String DO_NOTHING_A_REVIEW_LIST = "donothing_areview_list";

    String APPOINT_INFO_CARD = "nominateflex";

    String PER_INFO_FLEX_CARD = "tabpageap1";
    String TARGET_FLEX_NAME = "perinfo";
    String REVIEWER = "reviewer";
    String REVIEWSLA = "reviewsla";
    String COO_COOPSLA = "coopsla";
    /**
     * Joins the COOPERATE_ENTRY value and the COOP_STATUS value with a dot, so this literal must
     * be edited whenever either of those keys is renamed.
     */
    String COOPERATE_ENTRY_COOPSTATUS = "cooperateentry.coopstatus";
    String REVIEW_TIME = "reviewtime";
    String REVIEW_PLACE = "reviewplace";
    String REVIEW_RESULT_STATISTIC = "statisticrate";
    String HIS_REV_RECORD = "hisrevrecord";

}
