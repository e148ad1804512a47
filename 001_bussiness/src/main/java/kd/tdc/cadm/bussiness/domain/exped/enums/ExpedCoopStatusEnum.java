/*
 * Interview project group statuses, each pairing a stored code with a localized display name, plus
 * a check for the statuses listed as view statuses.
 */
package kd.tdc.cadm.bussiness.domain.exped.enums;

import com.google.common.collect.Lists;

import java.util.List;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

public enum ExpedCoopStatusEnum {
    /**未启动**/
    NOT_START("0", new MultiLangEnumBridge("未启动", "ExpedCoopStatusEnum_4",
            "tdc-cadm-business")),
    /**待处理**/
    TO_BE_HANDLED("10", new MultiLangEnumBridge("待处理", "ExpedCoopStatusEnum_0",
            "tdc-cadm-business")),
    /**已完成**/
    COMPLETED("20", new MultiLangEnumBridge("已完成", "ExpedCoopStatusEnum_1",
            "tdc-cadm-business")),
    /**已终止**/
    TERMINATED("30", new MultiLangEnumBridge("已终止", "ExpedCoopStatusEnum_2",
            "tdc-cadm-business")),
    /**已废弃**/
    ABANDONED("40", new MultiLangEnumBridge("已废弃", "ExpedCoopStatusEnum_3",
            "tdc-cadm-business"));

    /**
     * 查看状态列表
     */
    private static final List<String> VIEW_STATUS = Lists.newArrayList(COMPLETED.number,ABANDONED.number,TERMINATED.number);

    /**
     * Code stored in the group's coopstatus field, e.g. NOT_START is "0".
     */
    private final String number;

    private final MultiLangEnumBridge bridge;

    ExpedCoopStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        // The text is loaded through the bridge on every call rather than cached in the constant.
        return this.bridge.loadKDString();
    }

    /**
     * 是否查看状态值
     */
    public static boolean isViewStatus(String number){
        // True only for "20", "40" and "30" (completed, abandoned, terminated); "0", "10" and null
        // all give false.
        return VIEW_STATUS.contains(number);
    }
}
