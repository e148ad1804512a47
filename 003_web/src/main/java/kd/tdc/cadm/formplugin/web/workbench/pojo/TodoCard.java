/*
 * Holds one workbench to-do card: the activity bill it opens, the person's name, the activity form
 * and its display name, and the card's creation and latest completion times. All data is read and
 * written through plain getters and setters, and nothing is validated.
 */
package kd.tdc.cadm.formplugin.web.workbench.pojo;

import java.util.Date;

/**
 * 工作台待办卡片：活动单据id、候选人任职id（仅提名卡片）、活动表单标识及名称、人员姓名、创建时间、最晚完成时间
 */
public class TodoCard {
    private Long billId;
    /**
     * The six-argument constructor leaves this null, so cards built that way carry no candidate
     * assignment id unless setDepempId is called afterwards.
     */
    private Long depempId;
    private String username;
    private String activityId;
    private String activityName;
    private Date createTime;
    /**
     * Stored as given; the class never compares it with createTime.
     */
    private Date latestFinishTime;

    public TodoCard() {
    }

    /**
     * Fills every field except depempId; any argument may be null because none is checked.
     */
    public TodoCard(Long billId, String username, String activityId, String activityName, Date createTime,
                    Date latestFinishTime) {
        this.billId = billId;
        this.username = username;
        this.activityId = activityId;
        this.activityName = activityName;
        this.createTime = createTime;
        this.latestFinishTime = latestFinishTime;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLatestFinishTime() {
        return latestFinishTime;
    }

    public void setLatestFinishTime(Date latestFinishTime) {
        this.latestFinishTime = latestFinishTime;
    }
}
