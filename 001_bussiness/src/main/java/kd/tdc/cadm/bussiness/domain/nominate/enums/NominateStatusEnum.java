/*
 * Nomination status codes stored in a bill's nominatestatus field, each with a localizable label
 * loaded through MultiLangEnumBridge. getVal gives the stored code, and getEnumByVal maps a stored
 * code back to its constant.
 */
package kd.tdc.cadm.bussiness.domain.nominate.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

public enum NominateStatusEnum {

    /**
     * 暂存
     */
    WAIT_NOMINATE("0", new MultiLangEnumBridge("暂存", "NominateStatusEnum_4", Constants.TDC_CADM_BUSINESS)),
    /**
     * 待重新提交
     */
    RESUBMIT_NOMINATE("1", new MultiLangEnumBridge("待重新提交", "NominateStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 提交成功
     */
    SUCCESS_NOMINATE("2", new MultiLangEnumBridge("已提交", "NominateStatusEnum_5", Constants.TDC_CADM_BUSINESS)),
    /**
     * 已终止
     */
    TERMINATE_NOMINATE("3", new MultiLangEnumBridge("已终止", "NominateStatusEnum_3", Constants.TDC_CADM_BUSINESS)),
    ;

    private final String val;

    private final MultiLangEnumBridge bridge;

    NominateStatusEnum(String val, MultiLangEnumBridge bridge) {
        this.val = val;
        this.bridge = bridge;
    }

    public String getVal() {
        return this.val;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Does a linear scan over the four constants with exact, case-sensitive string equality. For
     * example, "2" gives SUCCESS_NOMINATE. A null input, an unknown code, or a padded code such as
     * " 2" all return null rather than throwing, so callers must check for null.
     */
    public static NominateStatusEnum getEnumByVal(String val) {
        if (val == null) {
            return null;
        }
        for(NominateStatusEnum nominateStatusEnum : values()) {
            if (nominateStatusEnum.getVal().equals(val)) {
                return nominateStatusEnum;
            }
        }
        return null;
    }

    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";

    }

}
