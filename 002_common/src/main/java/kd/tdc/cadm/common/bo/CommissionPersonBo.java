/*
 * Groups display data for one person: identity and profile fields, a set of commission fields and
 * a matching set of prevent fields, the current department and position, and plan and publication
 * details. Ids and dates are Strings, and only personId is a Long and planNum an Integer, so
 * nothing here parses or formats values. The class is Serializable and every field type is too, so
 * a whole instance can be serialized. The fixed serialVersionUID keeps stored forms readable while
 * it stays unchanged.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;

public class CommissionPersonBo implements Serializable {

    /**
     * Changing this value makes deserializing previously serialized instances fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4984830713911739838L;

    private String personName;
    private String personGender;
    private String number;
    /**
     * The only id kept as a Long; with no default given, null means it was never set.
     */
    private Long personId;
    private String nation;

    /**
     * Kept as a String with no format enforced here, so whatever layout a caller stores comes back
     * unchanged.
     */
    private String birthDay;
    private String politic;
    private String highLeve;
    // 拟兼任部门信息
    private String commissionDeptId;
    /**
     * Paired with commissionDeptId, but the two are set separately and nothing keeps them
     * consistent with each other.
     */
    private String commissionDeptName;
    private String commissionPositionId;
    private String commissionPositionName;
    private String commissionJobId;
    private String commissionJobName;
    /**
     * The commission group holds four id/name pairs (department, position, job, standard
     * position), and the prevent group below mirrors them field for field.
     */
    private String commissionStandardPositionId;
    private String commissionStandardPositionName;

    // 现任职务部门
    private String preventDeptId;
    /**
     * As in the commission group, each name here is independent of its id.
     */
    private String preventDeptName;
    private String preventPositionId;
    private String preventPositionName;
    private String preventJobId;
    private String preventJobName;
    private String preventStandardPositionId;
    private String preventStandardPositionName;

    /**
     * Separate from preventDeptName and preventPositionName; setting one leaves the other
     * untouched.
     */
    private String currentDept;
    private String currentPosition;
    /**
     * An Integer, so it can be null as well as zero; callers doing arithmetic on it must handle
     * null before unboxing.
     */
    private Integer planNum;
    private String planUnit;
    /**
     * Declared public, so code can read or write it directly as well as through getPublishTime and
     * setPublishTime; both routes reach the same field.
     */
    public String publishTime;
    /**
     * Also public, while publicEndTime is private and reachable only through its accessors.
     */
    public String publicStartTime;
    private String publicEndTime;

    public String getCurrentDept() {
        return currentDept;
    }

    public void setCurrentDept(String currentDept) {
        this.currentDept = currentDept;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonGender() {
        return personGender;
    }

    public void setPersonGender(String personGender) {
        this.personGender = personGender;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getCommissionDeptId() {
        return commissionDeptId;
    }

    public void setCommissionDeptId(String commissionDeptId) {
        this.commissionDeptId = commissionDeptId;
    }

    public String getCommissionDeptName() {
        return commissionDeptName;
    }

    public void setCommissionDeptName(String commissionDeptName) {
        this.commissionDeptName = commissionDeptName;
    }

    public String getCommissionPositionId() {
        return commissionPositionId;
    }

    public void setCommissionPositionId(String commissionPositionId) {
        this.commissionPositionId = commissionPositionId;
    }

    public String getCommissionPositionName() {
        return commissionPositionName;
    }

    public void setCommissionPositionName(String commissionPositionName) {
        this.commissionPositionName = commissionPositionName;
    }

    public String getPreventDeptId() {
        return preventDeptId;
    }

    public void setPreventDeptId(String preventDeptId) {
        this.preventDeptId = preventDeptId;
    }

    public String getPreventDeptName() {
        return preventDeptName;
    }

    public void setPreventDeptName(String preventDeptName) {
        this.preventDeptName = preventDeptName;
    }

    public String getPreventPositionId() {
        return preventPositionId;
    }

    public void setPreventPositionId(String preventPositionId) {
        this.preventPositionId = preventPositionId;
    }

    public String getPreventPositionName() {
        return preventPositionName;
    }

    public void setPreventPositionName(String preventPositionName) {
        this.preventPositionName = preventPositionName;
    }

    public String getPolitic() {
        return politic;
    }

    public void setPolitic(String politic) {
        this.politic = politic;
    }

    public String getHighLeve() {
        return highLeve;
    }

    public void setHighLeve(String highLeve) {
        this.highLeve = highLeve;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    /**
     * Returns the boxed value, so unboxing a null result throws NullPointerException.
     */
    public Integer getPlanNum() {
        return planNum;
    }

    public void setPlanNum(Integer planNum) {
        this.planNum = planNum;
    }

    public String getPlanUnit() {
        return planUnit;
    }

    public void setPlanUnit(String planUnit) {
        this.planUnit = planUnit;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPublicStartTime() {
        return publicStartTime;
    }

    public void setPublicStartTime(String publicStartTime) {
        this.publicStartTime = publicStartTime;
    }

    public String getPublicEndTime() {
        return publicEndTime;
    }

    public void setPublicEndTime(String publicEndTime) {
        this.publicEndTime = publicEndTime;
    }

    public String getCommissionJobId() {
        return commissionJobId;
    }

    public void setCommissionJobId(String commissionJobId) {
        this.commissionJobId = commissionJobId;
    }

    public String getCommissionJobName() {
        return commissionJobName;
    }

    public void setCommissionJobName(String commissionJobName) {
        this.commissionJobName = commissionJobName;
    }

    public String getCommissionStandardPositionId() {
        return commissionStandardPositionId;
    }

    public void setCommissionStandardPositionId(String commissionStandardPositionId) {
        this.commissionStandardPositionId = commissionStandardPositionId;
    }

    public String getCommissionStandardPositionName() {
        return commissionStandardPositionName;
    }

    public void setCommissionStandardPositionName(String commissionStandardPositionName) {
        this.commissionStandardPositionName = commissionStandardPositionName;
    }

    public String getPreventJobId() {
        return preventJobId;
    }

    public void setPreventJobId(String preventJobId) {
        this.preventJobId = preventJobId;
    }

    public String getPreventJobName() {
        return preventJobName;
    }

    public void setPreventJobName(String preventJobName) {
        this.preventJobName = preventJobName;
    }

    public String getPreventStandardPositionId() {
        return preventStandardPositionId;
    }

    public void setPreventStandardPositionId(String preventStandardPositionId) {
        this.preventStandardPositionId = preventStandardPositionId;
    }

    public String getPreventStandardPositionName() {
        return preventStandardPositionName;
    }

    /**
     * Last of the prevent pairs; like every setter here it stores the value as given, with no
     * check.
     */
    public void setPreventStandardPositionName(String preventStandardPositionName) {
        this.preventStandardPositionName = preventStandardPositionName;
    }
}
