package kd.tdc.cadm.bussiness.domain.tenure.enums;

/**
 * Unit of a planned period (plannumber + planunit). The codes are the keys of the Calendar field
 * map in NominatePlugin: "10" day, "20" month, "30" year.
 */
public enum TenurePlanUnitEnum {
    /**
     * 天
     */
    DAY("10"),
    /**
     * 月
     */
    MONTH("20"),
    /**
     * 年
     */
    YEAR("30");

    private final String number;

    TenurePlanUnitEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }
}
