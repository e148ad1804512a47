/*
 * Carries one cooperation group's examination outcome together with the evaluation items it holds,
 * as a serializable value object. The constructor fills the group id, name, result, time used,
 * urge flag and item list. Comment, status, handler and handle time start as null and are filled
 * only through their setters.
 */
package kd.tdc.cadm.bussiness.domain.examine.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ExamCoopBo implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = -8364249747889461055L;
    /**
     * 协助组id
     */
    private Long coopId;
    /**
     * 协助组名称
     */
    private String itemGroupName;
    /**
     * 协助组结果
     */
    private String coopResult;
    /**
     * 协助组耗时
     */
    private BigDecimal timeUsed;
    /**
     * 是否允许催办
     */
    private Boolean canUrge;
    /**
     * The constructor does not set these four fields, so each stays null until its setter is
     * called.
     */
    private String coopComment;
    private String coopStatus;
    private Long handlerId;
    private Date handleTime;

    /**
     * 评价事项列表
     */
    private List<ExamItemBo> examItemBoList;

    /**
     * Stores the given list reference itself, so changes made through the caller's list or through
     * getExamItemBoList are seen by both sides; a null list stays null.
     */
    public ExamCoopBo(Long coopId, String itemGroupName, String coopResult, BigDecimal timeUsed, Boolean canUrge, List<ExamItemBo> examItemBoList) {
        this.coopId = coopId;
        this.itemGroupName = itemGroupName;
        this.coopResult = coopResult;
        this.timeUsed = timeUsed;
        this.canUrge = canUrge;
        this.examItemBoList = examItemBoList;
    }

    public Long getCoopId() {
        return coopId;
    }

    public void setCoopId(Long coopId) {
        this.coopId = coopId;
    }

    public String getItemGroupName() {
        return itemGroupName;
    }

    public void setItemGroupName(String itemGroupName) {
        this.itemGroupName = itemGroupName;
    }

    public BigDecimal getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(BigDecimal timeUsed) {
        this.timeUsed = timeUsed;
    }

    public List<ExamItemBo> getExamItemBoList() {
        return examItemBoList;
    }

    public void setExamItemBoList(List<ExamItemBo> examItemBoList) {
        this.examItemBoList = examItemBoList;
    }

    /**
     * Returns the boxed flag, which can be null; unboxing it straight into a boolean would then
     * throw NullPointerException.
     */
    public Boolean getCanUrge() {
        return canUrge;
    }

    public void setCanUrge(Boolean canUrge) {
        this.canUrge = canUrge;
    }

    public String getCoopResult() {
        return coopResult;
    }

    public void setCoopResult(String coopResult) {
        this.coopResult = coopResult;
    }

    public String getCoopComment() {
        return coopComment;
    }

    public void setCoopComment(String coopComment) {
        this.coopComment = coopComment;
    }

    public String getCoopStatus() {
        return coopStatus;
    }

    public void setCoopStatus(String coopStatus) {
        this.coopStatus = coopStatus;
    }

    public Long getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(Long handlerId) {
        this.handlerId = handlerId;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(Date handleTime) {
        this.handleTime = handleTime;
    }
}
