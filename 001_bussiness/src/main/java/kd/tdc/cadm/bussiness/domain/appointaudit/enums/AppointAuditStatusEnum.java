/*
 * Maps the status codes stored on the audit bill to constants. Each constant carries a
 * StatusTypeEnum and a localized name. getEnumByVal finds a constant by its code in a map that the
 * static initializer fills once.
 */
package kd.tdc.cadm.bussiness.domain.appointaudit.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * 资格审查单状态 (field appoauditstatus of cadm_appointaudit), with the activity bill codes: "-1"
 * deleted, "0" not triggered.
 */
public enum AppointAuditStatusEnum {
    /**
     * 已删除
     */
    DEL("-1", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已删除", "AppointAuditStatusEnum_2", Constants.TDC_CADM_BUSINESS)),
    /**
     * 未触发
     */
    NOT_TRIGGER("0", StatusTypeEnum.INVALID, new MultiLangEnumBridge("未触发", "AppointAuditStatusEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 待审查
     */
    TO_BE_AUDIT("10", StatusTypeEnum.UNDERWAY, new MultiLangEnumBridge("待审查", "AppointAuditStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 审查完成
     */
    COMPLETED("20", StatusTypeEnum.COMPLETED, new MultiLangEnumBridge("审查完成", "AppointAuditStatusEnum_4", Constants.TDC_CADM_BUSINESS)),
    /**
     * 已终止
     */
    TERMINATED("30", StatusTypeEnum.INVALID, new MultiLangEnumBridge("已终止", "AppointAuditStatusEnum_3", Constants.TDC_CADM_BUSINESS));

    /**
     * The code stored in the bill's status field and used as the lookup key.
     */
    private final String number;
    private final StatusTypeEnum statusType;
    private final MultiLangEnumBridge bridge;

    /**
     * Sized for the number of constants. The static block runs after every constant is built, so
     * values() is complete when the map is filled.
     */
    private static final Map<String, AppointAuditStatusEnum> AUDIT_STATUS_ENUM_MAP
            = Maps.newHashMapWithExpectedSize(AppointAuditStatusEnum.values().length);

    static {
        for (AppointAuditStatusEnum item : AppointAuditStatusEnum.values()) {
            AUDIT_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    AppointAuditStatusEnum(String number, StatusTypeEnum statusType, MultiLangEnumBridge bridge) {
        this.number = number;
        this.statusType = statusType;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * The name is loaded through the bridge on each call, so it follows the current language.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    public StatusTypeEnum getStatusType() {
        return this.statusType;
    }

    /**
     * Returns null for a null or unknown number.
     */
    public static AppointAuditStatusEnum getEnumByVal(String number) {
        return AUDIT_STATUS_ENUM_MAP.get(number);
    }

    /**
     * Holds the resource module name that each constant's bridge uses, so the constant
     * declarations can refer to it.
     */
    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";
    }
}
