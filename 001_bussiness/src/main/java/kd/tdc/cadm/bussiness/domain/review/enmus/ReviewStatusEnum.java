/*
 * Pairs each review sheet status code with a StatusTypeEnum category and a localized label loaded
 * through MultiLangEnumBridge. getEnumByReviewStatus scans every constant for a matching code, and
 * the static predicates test a raw code against BE_REVIEW and IN_REVIEW.
 */
package kd.tdc.cadm.bussiness.domain.review.enmus;

import java.util.Arrays;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * 评议单状态
 */
public enum ReviewStatusEnum {
    /**
     * Codes skip "3", and resource keys do not track codes (DEL uses ReviewStatusEnum_6,
     * TERMINATED uses ReviewStatusEnum_7), so a code and its key must be changed separately.
     */
    DEL("-1", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已删除", "ReviewStatusEnum_6", Constants.TDC_CADM_BUSINESS)),
    NOT_TRIGGER("0", StatusTypeEnum.INVALID, new MultiLangEnumBridge("未触发", "ReviewStatusEnum_0", Constants.TDC_CADM_BUSINESS)),
    BE_REVIEW("1", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待评议", "ReviewStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    IN_REVIEW("2", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("评议中", "ReviewStatusEnum_2", Constants.TDC_CADM_BUSINESS)),
    RESULT_SUBMITTED("4", StatusTypeEnum.COMPLETED, new MultiLangEnumBridge("评议完成", "ReviewStatusEnum_4", Constants.TDC_CADM_BUSINESS)),
    TERMINATED("5", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已终止", "ReviewStatusEnum_7", Constants.TDC_CADM_BUSINESS));

    private final String reviewStatus;
    private final StatusTypeEnum statusType;

    private final MultiLangEnumBridge bridge;

    ReviewStatusEnum(String reviewStatus, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.reviewStatus = reviewStatus;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public String getDesc() {
        // The label is loaded on each call through the bridge rather than being stored on the
        // constant.
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return statusType;
    }

    public static ReviewStatusEnum getEnumByReviewStatus(String reviewStatus) {
        // Linear scan over values(); an unmatched code such as "3" yields null, so callers must
        // null-check the result.
        return Arrays.stream(ReviewStatusEnum.values())
                .filter(element -> HRStringUtils.equals(element.getReviewStatus(), reviewStatus)).findFirst().orElse(null);
    }

    /**
     * 常量
     */
    private static class Constants {

        /**
         * Resource project name shared by every constant's MultiLangEnumBridge.
         */
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";
    }

    public static boolean canBeRejected(String number) {
        // Only BE_REVIEW ("1") qualifies, so "2" (IN_REVIEW) returns false; a null number also
        // returns false because equals is called on the constant's code.
        return BE_REVIEW.reviewStatus.equals(number);
    }

    public static boolean canReview(String number) {
        // True for "1" or "2"; a completed "4" or terminated "5" returns false.
        return BE_REVIEW.reviewStatus.equals(number) || IN_REVIEW.reviewStatus.equals(number);
    }
}
