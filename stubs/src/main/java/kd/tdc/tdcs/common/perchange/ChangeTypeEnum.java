// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.common.perchange;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public enum ChangeTypeEnum {
    TURNOVER(1L), RETIRED(2L);
    private final Long number;
    ChangeTypeEnum(Long number) { this.number = number; }
    public Long getNumber() { return null; }
}
