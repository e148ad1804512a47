package kd.tdc.cadm.bussiness.domain.tenure.enums;

/**
 * 转正操作类别 (field operation of a positive confirmation)
 */
public enum PositiveOperateEnum {
    /**
     * 正常转正
     */
    NORMAL("0"),
    /**
     * 提前转正
     */
    ADVANCED("1"),
    /**
     * 延期转正
     */
    DELAY("2"),
    /**
     * 不予转正
     */
    REFUSE("3");

    private final String number;

    PositiveOperateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }
}
