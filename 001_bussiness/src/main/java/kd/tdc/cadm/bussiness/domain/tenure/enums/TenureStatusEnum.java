/*
 * Defines the tenure statuses, each pairing a stored code with a localized display name, and
 * resolves a code back to its constant through a lookup map built once when the enum class loads.
 */
package kd.tdc.cadm.bussiness.domain.tenure.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * 任职信息的状态
 *
 */
public enum TenureStatusEnum {
    PROBATION("10", new MultiLangEnumBridge("试用期", "TenureStatusEnum_0", Constants.TDC_CADM_BUSINESS)),
    ASSUME("30", new MultiLangEnumBridge("正式在任", "TenureStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    LEAVE("40", new MultiLangEnumBridge("离任", "TenureStatusEnum_2", Constants.TDC_CADM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;
    private static final Map<String, TenureStatusEnum> TENURE_STATUS_ENUM_MAP;

    static {
        // Keyed by code, so getEnumByVal is a single map lookup.
        TENURE_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(TenureStatusEnum.values().length);
        for (TenureStatusEnum item : values()) {
            TENURE_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    TenureStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    /**
     * Code "20" resolves to ASSUME, the same as "30"; any code not in the map, null included,
     * yields null.
     */
    public static TenureStatusEnum getEnumByVal(String number) {
        return TENURE_STATUS_ENUM_MAP.get("20".equals(number) ? ASSUME.getNumber() : number);
    }

    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";

    }
}
