package kd.tdc.cadm.bussiness.domain.brew.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * Match items between a candidate and the position requirements. The number is stored as the
 * match item key (matchitemnumber, itemkey). The declaration order is the row order of the match
 * detail, so keep it.
 */
public enum BrewPersonPositionMatchEnum {
    /**
     * 学历
     */
    DIPLOMA("10", new MultiLangEnumBridge("学历", "BrewPersonPositionMatchEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 年龄
     */
    AGE("20", new MultiLangEnumBridge("年龄", "BrewPersonPositionMatchEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 知识
     */
    KNOWLEDGE("30", new MultiLangEnumBridge("知识", "BrewPersonPositionMatchEnum_2", Constants.TDC_CADM_BUSINESS)),
    /**
     * 技能
     */
    SKILL("40", new MultiLangEnumBridge("技能", "BrewPersonPositionMatchEnum_3", Constants.TDC_CADM_BUSINESS)),
    /**
     * 素质与能力
     */
    ABILITY("50", new MultiLangEnumBridge("素质与能力", "BrewPersonPositionMatchEnum_4", Constants.TDC_CADM_BUSINESS)),
    /**
     * 工作经验
     */
    EXPERIENCE("60", new MultiLangEnumBridge("工作经验", "BrewPersonPositionMatchEnum_5", Constants.TDC_CADM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    BrewPersonPositionMatchEnum(String number, MultiLangEnumBridge bridge) {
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
