/*
 * Defines the two states of an examination arrangement history row, each with a stored code, a
 * StatusTypeEnum group and a localized name.
 */
package kd.tdc.cadm.bussiness.domain.examine.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

public enum ExamHisStatusEnum {
    /**
     * 生效
     */
    VALID("10",
            StatusTypeEnum.UNDERWAY,
            new MultiLangEnumBridge("生效", "ExamHisStatusEnum_0", "tdc-cadm-business")),
    /**
     * 已废弃
     */
    DISCARD("20",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已废弃", "ExamHisStatusEnum_1", "tdc-cadm-business"));


    private final String number;
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;

    ExamHisStatusEnum(String number, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.number = number;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    /**
     * These codes, "10" for VALID and "20" for DISCARD, are what ExamArrangeHisEntityService
     * writes to and filters on in the status field; this enum has no lookup from code back to
     * constant.
     */
    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return this.statusType;
    }
}
