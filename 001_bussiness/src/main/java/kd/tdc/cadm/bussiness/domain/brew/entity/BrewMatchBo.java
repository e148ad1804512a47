/*
 * Serializable value object holding one match item for a candidate against a position on a brew
 * bill, with the person info, position requirement, result and position type.
 * BrewMatchEntityService.saveBrewMatchData copies its fields into cadm_brewmatch rows. The nested
 * MatchCode enum gives three result constants, each with a fixed string code read through
 * getMatchCode.
 */
package kd.tdc.cadm.bussiness.domain.brew.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * @Description: 任免酝酿匹配对象
 */
public class BrewMatchBo implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after the class changes; altering it
     * breaks deserialization of earlier serialized forms.
     */
    private static final long serialVersionUID = 2237843989352632552L;
    /**
     * 人员id
     */
    private Long candEmployeeId;
    /**
     * 任免酝酿单id
     */
    private Long brewBillId;
    /**
     * 任免信息任职经历
     */
    private Long personPositionId;

    /**
     * 岗位id
     */
    private Long matchPositionId;

    /**
     * 匹配项编码
     */
    private String matchItemNumber;

    /**
     * 人员信息
     */
    private ILocaleString personInfo;

    /**
     * 岗位要求
     */
    private ILocaleString positionReq;

    /**
     * 匹配结果
     */
    private String matchResult;

    /**
     * 岗位任职类型
     */
    private String positionType;

    /**
     * FIT, UNFIT and DEFAULT map to the codes "10", "20" and "30".
     */
    public enum MatchCode {
        FIT("10"),
        UNFIT("20"),

        /**
         * 不做处理
         */
        DEFAULT("30");
        private String matchCode;

        MatchCode(String matchCode) {
            this.matchCode = matchCode;
        }

        public String getMatchCode() {
            return matchCode;
        }
    }

    public Long getCandEmployeeId() {
        return candEmployeeId;
    }

    public void setCandEmployeeId(Long candEmployeeId) {
        this.candEmployeeId = candEmployeeId;
    }

    public Long getBrewBillId() {
        return brewBillId;
    }

    /**
     * New rows take their bill from here, not from the bill id passed to saveBrewMatchData, so
     * this should hold that same id for the bill filter to find the rows later.
     */
    public void setBrewBillId(Long brewBillId) {
        this.brewBillId = brewBillId;
    }

    public Long getPersonPositionId() {
        return personPositionId;
    }

    public void setPersonPositionId(Long personPositionId) {
        this.personPositionId = personPositionId;
    }

    public Long getMatchPositionId() {
        return matchPositionId;
    }

    public void setMatchPositionId(Long matchPositionId) {
        this.matchPositionId = matchPositionId;
    }

    /**
     * saveBrewMatchData matches stored rows to these objects by this number within one employee.
     * If two objects for one employee share a number, only the last one is used when updating.
     */
    public String getMatchItemNumber() {
        return matchItemNumber;
    }

    public void setMatchItemNumber(String matchItemNumber) {
        this.matchItemNumber = matchItemNumber;
    }

    public ILocaleString getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(ILocaleString personInfo) {
        this.personInfo = personInfo;
    }

    public ILocaleString getPositionReq() {
        return positionReq;
    }

    public void setPositionReq(ILocaleString positionReq) {
        this.positionReq = positionReq;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }

    public String getPositionType() {
        return positionType;
    }

    public void setPositionType(String positionType) {
        this.positionType = positionType;
    }
}
