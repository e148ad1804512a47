package kd.tdc.cadm.opplugin.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Runs an operation of the host on bills and reads back what its validators said. */
public final class Checks {

    private Checks() {
    }

    /** An empty store, user 1001 current in org 1. */
    public static void reset() {
        InMemoryStore.clear();
        RequestContext.set(1001L, "Admin", 1L);
    }

    /** A new row of an entity with these field/value pairs (not saved). */
    public static DynamicObject row(String entity, Object... fieldValues) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /** The id of a saved row of an entity with these field/value pairs. */
    public static Object saved(String entity, Object... fieldValues) {
        DynamicObject row = row(entity, fieldValues);
        InMemoryStore.save(entity, row);
        return row.getPkValue();
    }

    /** The error and validation messages of an operation on these ids or rows; only its checks run when asked (isopcancel 1). */
    public static List<IOperateInfo> errors(String opKey, String entity, boolean checksOnly, Object... bills) {
        OperateOption option = OperateOption.create();
        if (checksOnly) {
            option.setVariableValue("isopcancel", "1");
        }
        return OperationServiceHelper.executeOperate(opKey, entity, bills, option).getAllErrorOrValidateInfo();
    }

    /** The texts of {@link #errors}. */
    public static String messages(String opKey, String entity, boolean checksOnly, Object... bills) {
        List<String> texts = new ArrayList<>();
        for (IOperateInfo info : errors(opKey, entity, checksOnly, bills)) {
            texts.add(info.getMessage());
        }
        return texts.toString();
    }
}
