/*
 * Lists the states of a cooperation group, each with the code stored in data, a broader
 * StatusTypeEnum group and a localized name. getEnumByVal turns a stored code back into its
 * constant through a map built once at class load.
 */
package kd.tdc.cadm.bussiness.domain.examine.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

public enum ExamCoopStatusEnum {
    /**
     * 已废弃
     */
    DISCARD("40",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已废弃", "ExamCoopStatusEnum_0", "tdc-cadm-business")),
    /**
     * 未启动
     */
    NOT_START("0",
            StatusTypeEnum.UNDERWAY,
            new MultiLangEnumBridge("未启动", "ExamCoopStatusEnum_4", "tdc-cadm-business")),
    /**
     * 待处理
     */
    TO_BE_HANDLED("10",
            StatusTypeEnum.UNDERWAY,
            new MultiLangEnumBridge("待处理", "ExamCoopStatusEnum_1", "tdc-cadm-business")),
    /**
     * 已完成
     */
    COMPLETED("20",
            StatusTypeEnum.COMPLETED,
            new MultiLangEnumBridge("已完成", "ExamCoopStatusEnum_2", "tdc-cadm-business")),
    /**
     * 已终止
     */
    TERMINATED("30",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已终止", "ExamCoopStatusEnum_3", "tdc-cadm-business"));

    private final String number;
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, ExamCoopStatusEnum> COOP_STATUS_ENUM_MAP
            = Maps.newHashMapWithExpectedSize(ExamCoopStatusEnum.values().length);

    static {
        // Runs after all constants exist, so values() is complete; the five codes are distinct, so
        // no entry overwrites another.
        for (ExamCoopStatusEnum item : ExamCoopStatusEnum.values()) {
            COOP_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ExamCoopStatusEnum(String number, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.number = number;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Resolves the localized text on every call instead of caching it.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * DISCARD and TERMINATED both map to INVALID, and NOT_START and TO_BE_HANDLED both map to
     * UNDERWAY, so callers checking only the type cannot tell those pairs apart.
     */
    public StatusTypeEnum getStatusType() {
        return this.statusType;
    }

    /**
     * Returns null for a code not listed, for example "50", and for a null code.
     */
    public static ExamCoopStatusEnum getEnumByVal(String number) {
        return COOP_STATUS_ENUM_MAP.get(number);
    }
}
