/*
 * Serializable value object for one interview project group: its id, item group name, result,
 * comment, time used, handler, handling time, status and its ExamItemBo entries. It holds no
 * logic; callers fill it through the constructor and the setters and read it back through the
 * getters.
 */
package kd.tdc.cadm.bussiness.domain.exped.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.tdc.cadm.bussiness.domain.examine.entity.ExamItemBo;

public class ExpedCoopBo implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized earlier unreadable on
	 * deserialization.
	 */
	private static final long serialVersionUID = 3828091822854557933L;

	/**
	 * Id of the interview project group record this object describes.
	 */
	private Long coopId;

	/** 面谈安排项目组 **/
	private String itemGroupName;

	/** 面谈结果 **/
	private String coopResult;

	/** 面谈评语 **/
	private String coopComment;

	/** 面谈用时 **/
	private BigDecimal timeUsed;

	/** 处理人 **/
	private Long handlerId;

	/** 处理时间 **/
	private Date handleTime;

	/** 面谈项目分录 **/
	private List<ExamItemBo> examItemBoList;

	/** 面谈状态 **/
	private String coopStatus;

	/**
	 * Sets every field except handlerId and handleTime, which stay null until their setters are
	 * called. The list is stored as passed in, so later changes the caller makes through that same
	 * list show up here too.
	 */
	public ExpedCoopBo(Long coopId, String itemGroupName, String coopResult, String coopComment, BigDecimal timeUsed,
			List<ExamItemBo> examItemBoList, String coopStatus) {
		this.coopId = coopId;
		this.itemGroupName = itemGroupName;
		this.coopResult = coopResult;
		this.coopComment = coopComment;
		this.timeUsed = timeUsed;
		this.examItemBoList = examItemBoList;
		this.coopStatus = coopStatus;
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

	public List<ExamItemBo> getExamItemBoList() {
		return examItemBoList;
	}

	public void setExamItemBoList(List<ExamItemBo> examItemBoList) {
		this.examItemBoList = examItemBoList;
	}

	public String getCoopStatus() {
		return coopStatus;
	}

	public void setCoopStatus(String coopStatus) {
		this.coopStatus = coopStatus;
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
}
