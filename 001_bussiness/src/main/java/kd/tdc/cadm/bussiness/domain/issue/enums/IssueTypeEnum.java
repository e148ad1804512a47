package kd.tdc.cadm.bussiness.domain.issue.enums;

/**
 * 下达方式 (field issuetype of the issue bill)
 */
public enum IssueTypeEnum {
    /**
     * 线上
     */
    ONLINE("10");

    private final String number;

    IssueTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
