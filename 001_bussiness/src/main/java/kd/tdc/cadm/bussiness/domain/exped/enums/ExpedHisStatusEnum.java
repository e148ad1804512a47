/*
 * History record statuses: VALID ("10") marks an arrangement in force and DISCARD ("20") one that
 * has been superseded. Each status is also mapped to a general StatusTypeEnum and a localized
 * name.
 */
package kd.tdc.cadm.bussiness.domain.exped.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

public enum ExpedHisStatusEnum {
    /**
     * VALID is the only status that getLatestArrange and terminationExpedHis filter on.
     */
    VALID("10",StatusTypeEnum.UNDERWAY,
            new MultiLangEnumBridge("生效", "ExamHisStatusEnum_0", "tdc-cadm-business")),
    DISCARD("20",StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已废弃", "ExamHisStatusEnum_1", "tdc-cadm-business"));

    private final String number;

    private final StatusTypeEnum statusType;

    private final MultiLangEnumBridge bridge;

    ExpedHisStatusEnum(String number, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.number = number;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return statusType;
    }
}
