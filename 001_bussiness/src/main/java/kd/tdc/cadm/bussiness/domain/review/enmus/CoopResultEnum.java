/*
 * Maps each review collaboration-sheet result to its string code; codes do not follow declaration
 * order.
 */
package kd.tdc.cadm.bussiness.domain.review.enmus;

/**
 * 评议协作单结果
 */
public enum CoopResultEnum {
    AGREE("1"),
    DISAGREE("0"),
    SLOW("2");

    private final String number;

    CoopResultEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
