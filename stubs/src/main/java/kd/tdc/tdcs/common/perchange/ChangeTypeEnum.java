// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.common.perchange;

public enum ChangeTypeEnum {
    TURNOVER(1L), RETIRED(2L);
    private final Long number;
    ChangeTypeEnum(Long number) { this.number = number; }
    public Long getNumber() { return number; }
}
