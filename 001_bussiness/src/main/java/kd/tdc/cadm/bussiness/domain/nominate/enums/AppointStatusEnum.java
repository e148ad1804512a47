package kd.tdc.cadm.bussiness.domain.nominate.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * Appointment status of a nominate or dismiss bill (field appointstatus), stored as the codes "0"
 * to "3" like its pair NominateStatusEnum. The list sorts on it ascending, so the codes follow the
 * order of the flow: waiting, in process, done, terminated.
 */
public enum AppointStatusEnum {

    /**
     * 待任免
     */
    WAIT_APPOINT("0", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待任免", "AppointStatusEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 任免流程中
     */
    ING_APPOINT("1", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("任免流程中", "AppointStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 任免完成
     */
    SUCCESS_APPOINT("2", StatusTypeEnum.COMPLETED, new MultiLangEnumBridge("任免完成", "AppointStatusEnum_2", Constants.TDC_CADM_BUSINESS)),
    /**
     * 已终止
     */
    TERMINATE_APPOINT("3", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已终止", "AppointStatusEnum_3", Constants.TDC_CADM_BUSINESS)),
    ;

    private final String val;

    private final StatusTypeEnum statusType;

    private final MultiLangEnumBridge bridge;

    AppointStatusEnum(String val, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.val = val;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getVal() {
        return this.val;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return statusType;
    }

    /**
     * Returns null for a null or unmatched code.
     */
    public static AppointStatusEnum getEnumByVal(String val) {
        if (val == null) {
            return null;
        }
        for (AppointStatusEnum appointStatusEnum : values()) {
            if (appointStatusEnum.getVal().equals(val)) {
                return appointStatusEnum;
            }
        }
        return null;
    }

    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";

    }

}
