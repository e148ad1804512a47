/*
 * Pairs each cadre resume person status with the string code that queries match against the
 * poststatus field.
 */
package kd.tdc.cadm.bussiness.domain.resume.enums;

/**
 * 干部人事档案的人员状态
 */
public enum CadreResumeStatusEnum {

    IN_WORK("10"),
    LEAVE("20");

    private final String number;

    CadreResumeStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
