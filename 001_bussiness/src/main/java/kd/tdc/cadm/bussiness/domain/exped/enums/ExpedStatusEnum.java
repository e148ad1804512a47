/*
 * Interview bill statuses, from not examined ("10") through completed ("40") and terminated
 * ("50"), with a lookup from a stored code to its constant and a check for the view statuses.
 */
package kd.tdc.cadm.bussiness.domain.exped.enums;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

public enum ExpedStatusEnum {

    NOT("10", new MultiLangEnumBridge("未考察", "ExpedStatusEnum_0", "tdc-cadm-business")),
    TO_BE_EXAMINE("20", new MultiLangEnumBridge("待启动", "ExpedStatusEnum_1", "tdc-cadm-business")),
    IN_EXAMINE("30", new MultiLangEnumBridge("考察中", "ExpedStatusEnum_2", "tdc-cadm-business")),
    COMPLETE("40", new MultiLangEnumBridge("考察完成", "ExpedStatusEnum_3", "tdc-cadm-business")),
    TERMINATED("50", new MultiLangEnumBridge("考察终止", "ExpedStatusEnum_4", "tdc-cadm-business"));


    /**
     * Built once from values(); if two constants ever shared a code, the merge function would keep
     * the first instead of throwing.
     */
    private final static Map<String, ExpedStatusEnum> ENUM_MAP = Arrays.stream(ExpedStatusEnum.values()).collect(Collectors.toMap(value -> value.number, value -> value, (v1, v2) -> v1));


    private final String number;

    private final MultiLangEnumBridge bridge;

    /**
     * 查看状态列表
     */
    private static final List<String> VIEW_STATUS = Lists.newArrayList(COMPLETE.number,TERMINATED.number);

    ExpedStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static ExpedStatusEnum getEnumByVal(String number){
        // Returns null for an unknown or null code, e.g. "30" gives IN_EXAMINE but "60" gives
        // null.
        return ENUM_MAP.get(number);
    }

    /**
     * 是否查看状态值
     */
    public static boolean isViewStatus(String number){
        // True only for "40" and "50".
        return VIEW_STATUS.contains(number);
    }
}
