// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Code rules: a counter per entity and org in {@code bos_coderule_counter}. readNumber shows the next
 * number without taking it; getNumber takes it. A number is the entity's name and a 6-digit count.
 */
public class CodeRuleServiceHelper {
    private static final String COUNTER = "bos_coderule_counter";

    public static String readNumber(String entityName, DynamicObject dataEntity, String orgId) {
        return format(entityName, counter(entityName, orgId).getLong("current") + 1);
    }

    public static synchronized String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        DynamicObject counter = counter(entityName, orgId);
        long next = counter.getLong("current") + 1;
        counter.set("current", next);
        new HRBaseServiceHelper(COUNTER).saveOne(counter);
        return format(entityName, next);
    }

    private static DynamicObject counter(String entityName, String orgId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(COUNTER);
        DynamicObject[] rows = helper.query(null, new QFilter[]{new QFilter("entity", "=", entityName), new QFilter("org", "=", orgId)});
        if (rows.length > 0) {
            return rows[0];
        }
        DynamicObject counter = helper.generateEmptyDynamicObject();
        counter.set("entity", entityName);
        counter.set("org", orgId);
        counter.set("current", 0L);
        return counter;
    }

    private static String format(String entityName, long number) {
        return entityName.toUpperCase() + String.format("%06d", number);
    }
}
