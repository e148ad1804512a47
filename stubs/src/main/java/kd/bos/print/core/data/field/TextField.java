// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.data.field;

public class TextField {
    private final String value;

    public TextField(String value) { this.value = value; }

    public String getValue() { return value; }
}
