/*
 * Defines the publicity bill statuses, each pairing the string code stored in a bill's pubstatus
 * field with a broader status category and a localized label. Callers turn a stored code back into
 * its constant with the lookup method. They ask the static predicates which operations a stored
 * code allows. The predicates compare the argument against the constants' codes, so a null or
 * unknown code yields false.
 */
package kd.tdc.cadm.bussiness.domain.publicity.enums;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * 公示状态
 */
public enum PublicityStatusEnum {
    /**
     * 删除
     */
    DEL("-1", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已删除", "PublicityStatusEnum_8", Constants.TDC_CADM_BUSINESS)),

    /**
     * 未触发
     */
    NOT_TRIGGER("0", StatusTypeEnum.INVALID, new MultiLangEnumBridge("未触发", "PublicityStatusEnum_0", Constants.TDC_CADM_BUSINESS)),

    /**
     * 待公示
     */
    BE_PUBLIC("10", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待公示", "PublicityStatusEnum_1", Constants.TDC_CADM_BUSINESS)),

    /**
     * 待重新公示
     */
    RE_PUBLICIZED("15", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待重新公示", "PublicityStatusEnum_4", Constants.TDC_CADM_BUSINESS)),

    /**
     * 待进入公示期
     */
    BE_EFFECTIVE("20", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待进入公示期", "PublicityStatusEnum_2", Constants.TDC_CADM_BUSINESS)),

    /**
     * 公示中
     */
    IN_PUBLIC("30", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("公示中", "PublicityStatusEnum_3", Constants.TDC_CADM_BUSINESS)),

    /**
     * 待提交公示结果
     */
    BE_SUBMIT("50", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待提交公示结果", "PublicityStatusEnum_5", Constants.TDC_CADM_BUSINESS)),


    /**
     * 公示完成
     */
    COMPLETED("60", StatusTypeEnum.COMPLETED, new MultiLangEnumBridge("公示完成", "PublicityStatusEnum_9", Constants.TDC_CADM_BUSINESS)),

    /**
     * 已终止
     */
    TERMINATED("70", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已终止", "PublicityStatusEnum_7", Constants.TDC_CADM_BUSINESS));


    /**
     * String code persisted on the bill; the codes are all distinct, so a lookup by code can match
     * at most one constant.
     */
    private final String pubStatus;
    /**
     * Coarse category: deleted, not-triggered and terminated count as invalid, completed as
     * completed, and the rest as underway.
     */
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;
    /**
     * Codes for waiting to enter the period, in publicity, completed and terminated. It can read
     * the constants' codes because enum static fields are initialized after the constants
     * themselves.
     */
    private static final List<String> VIEW_STATUS = Lists.newArrayList(BE_EFFECTIVE.pubStatus, IN_PUBLIC.pubStatus,
            COMPLETED.pubStatus, TERMINATED.pubStatus);



    /**
     * Holds the resource name used by the labels; a nested class lets the constant declarations,
     * which must open the enum, refer to it.
     */
    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";
    }

    PublicityStatusEnum(String pubStatus, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.pubStatus = pubStatus;
        this.statusType = statusType;
        this.bridge = bridge;
    }


    /**
     * Scans the constants in declaration order and returns the first whose code matches, or null
     * when none does; for example "30" gives IN_PUBLIC and "99" gives null.
     */
    public static PublicityStatusEnum getEnumByPubStatus(String pubStatus){
        return Arrays.stream(PublicityStatusEnum.values())
                .filter(element-> HRStringUtils.equals(element.getPubStatus(),pubStatus))
                .findFirst()
                .orElse(null);
    }

    public String getPubStatus() {
        return pubStatus;
    }

    public String getDesc() {
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return statusType;
    }


   public static boolean isViewStatus(String pubStatus){
       return VIEW_STATUS.contains(pubStatus);
   }


   /**
    * Withdrawal is allowed only while the bill waits to enter, or is already in, its publicity
    * period (codes "20" and "30").
    */
   public static boolean canBeWithdraw(String pubStatus){
       return BE_EFFECTIVE.pubStatus.equals(pubStatus) || IN_PUBLIC.pubStatus.equals(pubStatus);
   }

    /**
     * Rejection covers both waiting-to-publish codes and the waiting-to-enter code ("10", "15",
     * "20"), but not a running publicity.
     */
    public static boolean canBeRejected(String pubStatus) {
        return BE_PUBLIC.pubStatus.equals(pubStatus) || RE_PUBLICIZED.pubStatus.equals(pubStatus) ||
               BE_EFFECTIVE.pubStatus.equals(pubStatus);

    }

    public static boolean canBePublicity(String pubStatus) {
        return BE_PUBLIC.pubStatus.equals(pubStatus) || RE_PUBLICIZED.pubStatus.equals(pubStatus);
    }

    public static boolean canSubmit(String pubStatus) {
        return  BE_SUBMIT.pubStatus.equals(pubStatus);
    }

    /**
     * Save accepts the same three codes that the publish confirmation in the domain service treats
     * as publishable.
     */
    public static boolean canSave(String pubStatus) {
        return BE_PUBLIC.pubStatus.equals(pubStatus) || RE_PUBLICIZED.pubStatus.equals(pubStatus) ||
                BE_SUBMIT.pubStatus.equals(pubStatus);
    }
}
