package kd.tdc.cadm.bussiness.domain.release.enums;

import java.util.Arrays;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * 发文状态 (field releasestatus of cadm_appointrelease). The codes are those of the publicity
 * status with the same role.
 */
public enum ReleaseStatusEnum {
    /**
     * 删除
     */
    DEL("-1", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已删除", "ReleaseStatusEnum_6", Constants.TDC_CADM_BUSINESS)),

    /**
     * 未触发
     */
    NOT_TRIGGER("0", StatusTypeEnum.INVALID, new MultiLangEnumBridge("未触发", "ReleaseStatusEnum_0", Constants.TDC_CADM_BUSINESS)),

    /**
     * 待发布
     */
    BE_RELEASE("10", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待发布", "ReleaseStatusEnum_1", Constants.TDC_CADM_BUSINESS)),

    /**
     * 待重新发布
     */
    RE_PUBLICIZED("15", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待重新发布", "ReleaseStatusEnum_2", Constants.TDC_CADM_BUSINESS)),

    /**
     * 待生效
     */
    BE_EFFECTIVE("20", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待生效", "ReleaseStatusEnum_3", Constants.TDC_CADM_BUSINESS)),

    /**
     * 发布完成
     */
    COMPLETED("60", StatusTypeEnum.COMPLETED, new MultiLangEnumBridge("发布完成", "ReleaseStatusEnum_4", Constants.TDC_CADM_BUSINESS)),

    /**
     * 已终止
     */
    TERMINATED("70", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已终止", "ReleaseStatusEnum_5", Constants.TDC_CADM_BUSINESS));

    private final String num;
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;

    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";
    }

    ReleaseStatusEnum(String num, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.num = num;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    /**
     * Returns null for a null or unknown code.
     */
    public static ReleaseStatusEnum getEnumByVal(String num) {
        return Arrays.stream(ReleaseStatusEnum.values())
                .filter(element -> HRStringUtils.equals(element.getNum(), num))
                .findFirst()
                .orElse(null);
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return statusType;
    }

    /**
     * Release is allowed while waiting to be released or re-released. A null code gives false.
     */
    public static boolean canBeRelease(String num) {
        return BE_RELEASE.num.equals(num) || RE_PUBLICIZED.num.equals(num);
    }

    /**
     * Withdraw is allowed once the release is waiting to take effect.
     */
    public static boolean canBeWithdraw(String num) {
        return BE_EFFECTIVE.num.equals(num);
    }
}
