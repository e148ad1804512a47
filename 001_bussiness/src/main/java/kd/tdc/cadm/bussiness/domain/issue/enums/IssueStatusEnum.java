/*
 * Codes for the issue bill's status field, each paired with a StatusTypeEnum group and a localized
 * name loaded through a MultiLangEnumBridge. Deleted, not triggered and terminated fall in the
 * invalid group, to-be-issued is underway and issued is completed. A static map filled once from
 * values() serves getEnumByVal lookups by code.
 */
package kd.tdc.cadm.bussiness.domain.issue.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * 签发单状态 (field issuestatus), with the activity bill codes: "-1" deleted, "0" not triggered.
 */
public enum IssueStatusEnum {
    /**
     * 已删除
     */
    DEL("-1", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已删除", "IssueStatusEnum_3", Constants.TDC_CADM_BUSINESS)),
    /**
     * 未触发
     */
    UN_TRIGGER("0", StatusTypeEnum.INVALID, new MultiLangEnumBridge("未触发", "IssueStatusEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 待签发
     */
    TOBE_ISSUE("10", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待签发", "IssueStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 已签发
     */
    HAS_ISSUED("20", StatusTypeEnum.COMPLETED, new MultiLangEnumBridge("已签发", "IssueStatusEnum_2", Constants.TDC_CADM_BUSINESS)),
    /**
     * 已终止
     */
    TERMINATED("30", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已终止", "IssueStatusEnum_4", Constants.TDC_CADM_BUSINESS));

    private final String number;
    /**
     * The group lets callers treat deleted, not triggered and terminated bills alike as invalid
     * without listing their codes.
     */
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;

    /**
     * Sized for the five constants; the enum constants already exist when the static block below
     * fills it.
     */
    private static final Map<String, IssueStatusEnum> ISSUE_STATUS_ENUM_MAP
            = Maps.newHashMapWithExpectedSize(IssueStatusEnum.values().length);

    static {
        for (IssueStatusEnum item : IssueStatusEnum.values()) {
            // Keyed by code; a duplicate code would leave only the later constant in the map.
            ISSUE_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    IssueStatusEnum(String number, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.number = number;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        // Loaded on each call, not kept in the enum.
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return this.statusType;
    }

    /**
     * Returns null for a null or unknown number.
     */
    public static IssueStatusEnum getEnumByVal(String number) {
        return ISSUE_STATUS_ENUM_MAP.get(number);
    }

    /**
     * Gives every bridge above the same resource project name.
     */
    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";
    }
}
