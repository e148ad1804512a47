// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {
    private Date minDate;
    private Date maxDate;

    public void setMinDate(Date date) { this.minDate = date; }
    public Date getMinDate() { return minDate; }
    public void setMaxDate(Date date) { this.maxDate = date; }
    public Date getMaxDate() { return maxDate; }
}
