package kd.tdc.cadm.bussiness.domain.examine.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * Type of an exam plan (field examtype of cadm_examplan): plans for appointment examines or for
 * positive (probation) examines.
 */
public enum ExamPlanTypeEnum {
    /**
     * 任免考察
     */
    APPOINT_EXAM("10", new MultiLangEnumBridge("任免考察", "ExamPlanTypeEnum_0", "tdc-cadm-business")),
    /**
     * 转正考察
     */
    POSITIVE_EXAM("20", new MultiLangEnumBridge("转正考察", "ExamPlanTypeEnum_1", "tdc-cadm-business"));

    private final String number;

    private final MultiLangEnumBridge bridge;

    ExamPlanTypeEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }
}
