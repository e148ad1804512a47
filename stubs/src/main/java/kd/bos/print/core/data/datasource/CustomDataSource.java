// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.data.datasource;

public class CustomDataSource {
    private final String dsName;

    public CustomDataSource(String dsName) { this.dsName = dsName; }

    public String getDsName() { return dsName; }
}
