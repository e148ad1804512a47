package kd.tdc.cadm.bussiness.domain.examine.enums;

/**
 * Type of an exam plan (field examtype of cadm_examplan): plans for appointment examines or for
 * positive (probation) examines.
 */
public enum ExamPlanTypeEnum {
    /**
     * 任免考察
     */
    APPOINT_EXAM("10"),
    /**
     * 转正考察
     */
    POSITIVE_EXAM("20");

    private final String number;

    ExamPlanTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
