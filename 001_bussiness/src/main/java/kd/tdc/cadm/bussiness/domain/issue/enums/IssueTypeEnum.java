package kd.tdc.cadm.bussiness.domain.issue.enums;

import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * 下达方式 (field issuetype of the issue bill)
 */
public enum IssueTypeEnum {
    /**
     * 线上
     */
    ONLINE("10", new MultiLangEnumBridge("线上", "IssueTypeEnum_0", "tdc-cadm-business"));

    private final String number;

    private final MultiLangEnumBridge bridge;

    IssueTypeEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }
}
