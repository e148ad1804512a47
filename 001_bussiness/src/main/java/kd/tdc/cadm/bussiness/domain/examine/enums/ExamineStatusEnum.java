/*
 * Each examine bill status pairs a string code with a StatusTypeEnum group and a localized name.
 * The groups sort the codes into invalid (deleted, not triggered, terminated), underway (to be
 * examined, in examine) and completed. A static map built once from values() turns a stored code
 * back into its constant through getEnumByVal.
 */
package kd.tdc.cadm.bussiness.domain.examine.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * Status of an examine bill (field examinestatus). The codes from TO_BE_EXAMINE on are those of
 * the same constants in ExpedStatusEnum; DEL is "-1" as in the other activity bills.
 */
public enum ExamineStatusEnum {
    /**
     * 已删除
     */
    DEL("-1",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已删除", "ExamineStatusEnum_5", "tdc-cadm-business")),
    /**
     * 未触发
     */
    NOT_TRIGGER("10",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("未触发", "ExamineStatusEnum_0", "tdc-cadm-business")),
    /**
     * 待考察
     */
    TO_BE_EXAMINE("20",
            StatusTypeEnum.UNDERWAY,
            new MultiLangEnumBridge("待考察", "ExamineStatusEnum_1", "tdc-cadm-business")),
    /**
     * 考察中
     */
    IN_EXAMINE("30",
            StatusTypeEnum.UNDERWAY,
            new MultiLangEnumBridge("考察中", "ExamineStatusEnum_2", "tdc-cadm-business")),
    /**
     * 考察完成
     */
    COMPLETE("40",
            StatusTypeEnum.COMPLETED,
            new MultiLangEnumBridge("考察完成", "ExamineStatusEnum_3", "tdc-cadm-business")),
    /**
     * 已终止
     */
    TERMINATED("50",
            StatusTypeEnum.INVALID,
            new MultiLangEnumBridge("已终止", "ExamineStatusEnum_4", "tdc-cadm-business"));

    private final String number;
    /**
     * The group lets callers treat deleted, not triggered and terminated bills alike as invalid
     * without listing their codes.
     */
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;

    /**
     * Sized for the six constants; enum constants are created before this static field, so
     * values() is complete when the block below fills it.
     */
    private static final Map<String, ExamineStatusEnum> EXAMINE_STATUS_ENUM_MAP
            = Maps.newHashMapWithExpectedSize(ExamineStatusEnum.values().length);

    static {
        for (ExamineStatusEnum item : ExamineStatusEnum.values()) {
            // Keyed by code; two constants sharing a code would leave only the later one in the
            // map.
            EXAMINE_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ExamineStatusEnum(String number, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.number = number;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        // The name is loaded on each call rather than kept in the enum.
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return this.statusType;
    }

    /**
     * Returns null for a null or unknown number.
     */
    public static ExamineStatusEnum getEnumByVal(String number) {
        return EXAMINE_STATUS_ENUM_MAP.get(number);
    }
}
