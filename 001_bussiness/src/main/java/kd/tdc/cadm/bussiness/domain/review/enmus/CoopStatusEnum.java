/*
 * Maps each stored coopstatus code to a lifecycle stage and a localized label. Lookups by code go
 * through a map built once when the class loads. Callers use getVal in filters, getStatusType to
 * group statuses, and getEnumByVal to turn a stored code back into a constant.
 */
package kd.tdc.cadm.bussiness.domain.review.enmus;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * Status of a review coop (field coopstatus), with the codes of the exam and exped coop statuses.
 * Only WAIT can still be edited and submitted.
 */
public enum CoopStatusEnum {
    /**
     * 待处理
     */
    WAIT("10",
            StatusTypeEnum.UNDERWAY,
            new MultiLangEnumBridge("待处理", "CoopStatusEnum_0", "tdc-cadm-business")),
    /**
     * 已处理
     */
    PROCESSED("20",
            StatusTypeEnum.COMPLETED,
            new MultiLangEnumBridge("已处理", "CoopStatusEnum_1", "tdc-cadm-business")),
    /**
     * 已终止
     */
    TERMINATE("30",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已终止", "CoopStatusEnum_2", "tdc-cadm-business")),
    /**
     * 已废弃
     */
    DISCARD("40",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已废弃", "CoopStatusEnum_3", "tdc-cadm-business"));

    private final String val;
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;

    /**
     * Filled by the static block below. Enum constants are created before static initializers run,
     * so values() is complete there. The four codes are distinct, so no entry overwrites another.
     */
    private static final Map<String, CoopStatusEnum> COOP_STATUS_ENUM_MAP
            = Maps.newHashMapWithExpectedSize(CoopStatusEnum.values().length);

    static {
        for (CoopStatusEnum item : CoopStatusEnum.values()) {
            COOP_STATUS_ENUM_MAP.put(item.getVal(), item);
        }
    }

    CoopStatusEnum(String val, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.val = val;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getVal() {
        return this.val;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return this.statusType;
    }

    /**
     * Returns null for a null or unknown code.
     */
    public static CoopStatusEnum getEnumByVal(String val) {
        // Matching is exact, so a code such as " 20" or "020" finds nothing.
        return COOP_STATUS_ENUM_MAP.get(val);
    }
}
