/*
 * Gives each of two constants a string code, read through getNumber and compared as text.
 */
package kd.tdc.cadm.common.enums;

/**
 * 推荐来源
 *
 */
public enum RecommendSourceEnum {
    PERSON("10"),// 人员推荐
    DEPT("20"); // 部门推荐

    private String number;

    RecommendSourceEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
