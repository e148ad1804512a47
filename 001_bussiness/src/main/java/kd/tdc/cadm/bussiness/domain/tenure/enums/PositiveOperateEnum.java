package kd.tdc.cadm.bussiness.domain.tenure.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * 转正操作类别 (field operation of a positive confirmation)
 */
public enum PositiveOperateEnum {
    /**
     * 正常转正
     */
    NORMAL("10", new MultiLangEnumBridge("正常转正", "PositiveOperateEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 提前转正
     */
    ADVANCED("20", new MultiLangEnumBridge("提前转正", "PositiveOperateEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 延期转正
     */
    DELAY("30", new MultiLangEnumBridge("延期转正", "PositiveOperateEnum_2", Constants.TDC_CADM_BUSINESS)),
    /**
     * 不予转正
     */
    REFUSE("40", new MultiLangEnumBridge("不予转正", "PositiveOperateEnum_3", Constants.TDC_CADM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    PositiveOperateEnum(String number, MultiLangEnumBridge bridge) {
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
