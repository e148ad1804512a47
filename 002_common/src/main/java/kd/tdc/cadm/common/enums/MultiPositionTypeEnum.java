/*
 * Binds each of three constants to a fixed string number, which the constructor sets once and
 * getNumber returns.
 */
package kd.tdc.cadm.common.enums;

/**
 * 多岗类型
 *
 */
public enum MultiPositionTypeEnum {
    POSITION("hbpm_positionhr"),
    JOB("hbjm_jobhr"),
    STANDARD_POSITION("hbpm_stposition");

    private final String number;

    private MultiPositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
