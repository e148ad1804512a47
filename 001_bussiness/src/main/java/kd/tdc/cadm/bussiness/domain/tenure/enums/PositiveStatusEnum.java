package kd.tdc.cadm.bussiness.domain.tenure.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * 转正状态 (field positivestatus of a tenure in probation)
 */
public enum PositiveStatusEnum {
    /**
     * 待转正
     */
    TODO("10", new MultiLangEnumBridge("待转正", "PositiveStatusEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 未生效: confirmed, with a positive date still ahead
     */
    INEFFECTIVE("20", new MultiLangEnumBridge("未生效", "PositiveStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 已转正
     */
    DONE("30", new MultiLangEnumBridge("已转正", "PositiveStatusEnum_2", Constants.TDC_CADM_BUSINESS)),
    /**
     * 延期转正
     */
    DELAY("40", new MultiLangEnumBridge("延期转正", "PositiveStatusEnum_3", Constants.TDC_CADM_BUSINESS)),
    /**
     * 不予转正
     */
    REFUSE("50", new MultiLangEnumBridge("不予转正", "PositiveStatusEnum_4", Constants.TDC_CADM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    PositiveStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";

    }
}
