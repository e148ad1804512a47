/*
 * Fixed set of nomination apply types, each pairing a stored code with a localizable display name
 * that getName loads through a MultiLangEnumBridge under the tdc-cadm-business resource project.
 */
package kd.tdc.cadm.bussiness.domain.nominate.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * FAST has code "1". NominateBillDomainService compares a bill's applytype against it to refuse
 * undoing fast nominations.
 */
public enum ApplyTypeEnum {

    /**
     * 正常提名
     */
    NORMAL("0", new MultiLangEnumBridge("否", "ApplyTypeEnum_2", Constants.TDC_CADM_BUSINESS)),
    /**
     * 快速提名
     */
    FAST("1", new MultiLangEnumBridge("是", "ApplyTypeEnum_3", Constants.TDC_CADM_BUSINESS)),
    ;

    private final String val;

    private final MultiLangEnumBridge bridge;

    ApplyTypeEnum(String val, MultiLangEnumBridge bridge) {
        this.val = val;
        this.bridge = bridge;
    }

    public String getVal() {
        return this.val;
    }

    /**
     * The label is resolved at call time from the bridge's resource key and default text, so it
     * does not follow the constant's name.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";
        
    }

}
