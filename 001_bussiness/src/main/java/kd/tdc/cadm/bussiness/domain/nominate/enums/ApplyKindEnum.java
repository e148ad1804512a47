package kd.tdc.cadm.bussiness.domain.nominate.enums;

/**
 * Kind of a nominate bill row (field applykind): appointment or dismissal. Not the same field as
 * applytype (ApplyTypeEnum).
 */
public enum ApplyKindEnum {

    /**
     * 任命
     */
    APPOINT("1"),
    /**
     * 免职
     */
    DISMISS("2"),
    ;

    private final String number;

    ApplyKindEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }
}
