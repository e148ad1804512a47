// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.api.metedata;

import kd.bos.dataentity.entity.DynamicObject;

/** A print template: its {@code bos_print_meta} row ({@code number}, {@code name}, {@code formid}, {@code plugin}, {@code datasource}). */
public class PrintMetadata {
    private final DynamicObject template;

    public PrintMetadata(DynamicObject template) {
        this.template = template;
    }

    public DynamicObject getTemplate() { return template; }
}
