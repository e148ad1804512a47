/*
 * Describes one evaluation item inside a cooperation group, with its id, name, description, remark
 * and score, and is serializable so it can travel inside ExamCoopBo's item list.
 */
package kd.tdc.cadm.bussiness.domain.examine.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ExamItemBo implements Serializable {
    /**
     * Fixed serialization version id; altering it breaks reading of instances serialized earlier.
     */
    private static final long serialVersionUID = 3990076503754297738L;
    /**
     * 评价事项id
     */
    private String examItemId;
    /**
     * 评价事项名称
     */
    private String examItemName;
    /**
     * 评价事项说明
     */
    private String description;
    /**
     * 评价事项备注
     */
    private String itemRemark;
    /**
     * 评价事项得分
     */
    private BigDecimal score;

    /**
     * Every field must be passed here since there is no no-argument constructor; any of them may
     * be null, as nothing is checked.
     */
    public ExamItemBo(String examItemId, String examItemName, String description, String itemRemark, BigDecimal score) {
        this.examItemId = examItemId;
        this.examItemName = examItemName;
        this.description = description;
        this.itemRemark = itemRemark;
        this.score = score;
    }

    public String getExamItemId() {
        return examItemId;
    }

    public void setExamItemId(String examItemId) {
        this.examItemId = examItemId;
    }

    public String getExamItemName() {
        return examItemName;
    }

    public void setExamItemName(String examItemName) {
        this.examItemName = examItemName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemRemark() {
        return itemRemark;
    }

    public void setItemRemark(String itemRemark) {
        this.itemRemark = itemRemark;
    }

    /**
     * The score is a BigDecimal kept exactly as supplied, with no range or scale enforced.
     */
    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }
}
