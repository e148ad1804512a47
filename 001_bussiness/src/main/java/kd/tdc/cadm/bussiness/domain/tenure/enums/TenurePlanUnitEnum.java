package kd.tdc.cadm.bussiness.domain.tenure.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * Unit of a planned period (plannumber + planunit). The codes are the keys of the Calendar field
 * map in NominatePlugin: "10" day, "20" month, "30" year.
 */
public enum TenurePlanUnitEnum {
    /**
     * 天
     */
    DAY("10", new MultiLangEnumBridge("天", "TenurePlanUnitEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 月
     */
    MONTH("20", new MultiLangEnumBridge("月", "TenurePlanUnitEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 年
     */
    YEAR("30", new MultiLangEnumBridge("年", "TenurePlanUnitEnum_2", Constants.TDC_CADM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    TenurePlanUnitEnum(String number, MultiLangEnumBridge bridge) {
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
