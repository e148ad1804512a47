package kd.tdc.cadm.bussiness.domain.tenure.enums;

/**
 * 转正状态 (field positivestatus of a tenure in probation)
 */
public enum PositiveStatusEnum {
    /**
     * 待转正
     */
    TODO("10"),
    /**
     * 未生效: confirmed, with a positive date still ahead
     */
    INEFFECTIVE("20"),
    /**
     * 已转正
     */
    DONE("30"),
    /**
     * 延期转正
     */
    DELAY("40"),
    /**
     * 不予转正
     */
    REFUSE("50");

    private final String number;

    PositiveStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }
}
