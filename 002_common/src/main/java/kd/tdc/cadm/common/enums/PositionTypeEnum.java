/*
 * Gives each of three constants a string code returned by getNumber; lookups must compare strings,
 * not integers.
 */
package kd.tdc.cadm.common.enums;

/**
 * 岗位类型
 *
 */
public enum PositionTypeEnum {
    STANDER_POSITION("0"),
    POSITION("1"),
    JOB("2");

    private String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
