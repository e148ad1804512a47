package kd.tdc.cadm.bussiness.domain.nominate.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * Kind of a nominate bill row (field applykind): appointment or dismissal. Not the same field as
 * applytype (ApplyTypeEnum).
 */
public enum ApplyKindEnum {

    /**
     * 任命
     */
    APPOINT("1", new MultiLangEnumBridge("任命", "ApplyKindEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 免职
     */
    DISMISS("2", new MultiLangEnumBridge("免职", "ApplyKindEnum_1", Constants.TDC_CADM_BUSINESS)),
    ;

    private final String number;

    private final MultiLangEnumBridge bridge;

    ApplyKindEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";

    }

}
