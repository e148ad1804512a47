// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.plugin.event;

import java.util.EventObject;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;

public class CustomDataLoadEvent extends EventObject {
    private final CustomDataSource dataSource;
    private final List<DataRowSet> customDataRows;

    public CustomDataLoadEvent(Object source, CustomDataSource dataSource, List<DataRowSet> customDataRows) {
        super(source);
        this.dataSource = dataSource;
        this.customDataRows = customDataRows;
    }

    public CustomDataSource getDataSource() { return dataSource; }

    public List<DataRowSet> getCustomDataRows() { return customDataRows; }
}
