// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Runs an operation as the metadata registry describes it:
 * {@code <entity>.op.<opKey>=<type>[,<op plug-in class>...]} and
 * {@code <entity>.op.<opKey>.validators=<class>,...}; {@code <entity>.entity=<entity>} names the
 * entity whose rows a form works on when it is not the form's own id. An operation key with no
 * registry line runs as {@code donothing} without plug-ins.
 *
 * <p>Order: create the plug-ins, onPreparePropertys, onAddValidators (then the registry's
 * validators), every validator over every data entity; data entities with an error drop out;
 * beforeExecuteOperationTransaction (may cancel); in one transaction beginOperationTransaction,
 * the type's own action, endOperationTransaction; afterExecuteOperationTransaction. Types: save
 * and delete persist; submit, unsubmit and audit set {@code billstatus} to B, A and C and persist;
 * donothing does nothing. An exception from a plug-in rolls the transaction back and is rethrown.
 */
public class OperationServiceHelper {

    private static final String DONOTHING = "donothing";

    /**
     * @param pkIdsOrDataEntities pks (loaded from the store) or DynamicObjects (used as they are)
     * @param option variables for the plug-ins; null for none
     */
    public static OperationResult executeOperate(String operateKey, String entityName, Object[] pkIdsOrDataEntities, OperateOption option) {
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        String storeEntity = MetadataRegistry.get(entityName + ".entity");
        if (storeEntity == null) {
            storeEntity = entityName;
        }
        List<String> definition = MetadataRegistry.getList(entityName + ".op." + operateKey);
        String type = definition.isEmpty() ? DONOTHING : definition.get(0);
        Object source = entityName + "." + operateKey;

        List<HRDataBaseOp> plugins = new ArrayList<>();
        for (String className : definition.subList(Math.min(1, definition.size()), definition.size())) {
            HRDataBaseOp plugin = newInstance(className, HRDataBaseOp.class);
            plugin.setOption(operateOption);
            plugins.add(plugin);
        }
        DynamicObject[] dataEntities = dataEntities(storeEntity, pkIdsOrDataEntities);

        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs(source);
        for (HRDataBaseOp plugin : plugins) {
            plugin.onPreparePropertys(prepareArgs);
        }

        List<AbstractValidator> validators = new ArrayList<>();
        for (String className : MetadataRegistry.getList(entityName + ".op." + operateKey + ".validators")) {
            validators.add(newInstance(className, AbstractValidator.class));
        }
        AddValidatorsEventArgs addValidatorsArgs = new AddValidatorsEventArgs(source);
        for (HRDataBaseOp plugin : plugins) {
            plugin.onAddValidators(addValidatorsArgs);
        }
        validators.addAll(addValidatorsArgs.getValidators());

        ValidateContext validateContext = new ValidateContext();
        ExtendedDataEntity[] extendedDataEntities = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extendedDataEntities[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        for (AbstractValidator validator : validators) {
            validator.initialize(storeEntity, operateKey, extendedDataEntities, validateContext, operateOption);
            validator.validate();
        }

        OperationResult result = new OperationResult();
        result.setValidateResult(validateContext.getValidateResults());
        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            if (!validateContext.hasError(dataEntity)) {
                passed.add(dataEntity);
            }
        }
        boolean validated = passed.size() == dataEntities.length;
        if (passed.isEmpty()) {
            // A toolbar operation on no rows (a list's "new"-style button) does nothing and succeeds.
            result.setSuccess(dataEntities.length == 0 && DONOTHING.equals(type));
            return result;
        }
        DynamicObject[] rows = passed.toArray(new DynamicObject[0]);

        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(source, operateKey, rows);
        for (HRDataBaseOp plugin : plugins) {
            plugin.beforeExecuteOperationTransaction(beforeArgs);
        }
        if (beforeArgs.isCancel()) {
            result.setSuccess(false);
            result.setMessage(beforeArgs.getCancelMessage());
            return result;
        }

        List<Object> pkIds;
        TXHandle tx = TX.required();
        try {
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(source, rows);
            for (HRDataBaseOp plugin : plugins) {
                plugin.beginOperationTransaction(beginArgs);
            }
            pkIds = runType(type, storeEntity, rows);
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(source, rows);
            for (HRDataBaseOp plugin : plugins) {
                plugin.endOperationTransaction(endArgs);
            }
        } catch (RuntimeException | Error e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }

        AfterOperationArgs afterArgs = new AfterOperationArgs(source, rows);
        for (HRDataBaseOp plugin : plugins) {
            plugin.afterExecuteOperationTransaction(afterArgs);
        }
        result.getSuccessPkIds().addAll(pkIds);
        result.setSuccess(validated);
        return result;
    }

    private static List<Object> runType(String type, String storeEntity, DynamicObject[] rows) {
        List<Object> pkIds = new ArrayList<>();
        switch (type) {
            case "save":
                stamp(rows);
                number(storeEntity, rows);
                new HRBaseServiceHelper(storeEntity).save(rows);
                break;
            case "submit":
                setBillStatus(storeEntity, rows, "B");
                break;
            case "unsubmit":
                setBillStatus(storeEntity, rows, "A");
                break;
            case "audit":
                setBillStatus(storeEntity, rows, "C");
                break;
            case "delete":
                for (DynamicObject row : rows) {
                    if (isStored(row.getPkValue())) {
                        pkIds.add(row.getPkValue());
                    }
                }
                if (!pkIds.isEmpty()) {
                    new HRBaseServiceHelper(storeEntity).deleteByFilter(new QFilter[] {new QFilter("id", "in", pkIds)});
                }
                return pkIds;
            case DONOTHING:
                break;
            default:
                throw new IllegalStateException("unknown operation type " + type);
        }
        for (DynamicObject row : rows) {
            pkIds.add(row.getPkValue());
        }
        return pkIds;
    }

    /** What the host fills on every saved bill: its creator and creation time once, its modifier and modification time each time. */
    private static void stamp(DynamicObject[] rows) {
        Date now = new Date();
        DynamicObject user = UserServiceHelper.getCurrentUser("id,name,number");
        for (DynamicObject row : rows) {
            if (row.get("creator") == null) {
                row.set("creator", user);
                row.set("createtime", now);
            }
            row.set("modifier", user);
            row.set("modifytime", now);
        }
    }

    /** The bill number a saved (or submitted) bill gets from its entity's code rule when it has none. */
    private static void number(String storeEntity, DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getString("billno") == null || row.getString("billno").isEmpty()) {
                row.set("billno", CodeRuleServiceHelper.getNumber(storeEntity, row, String.valueOf(RequestContext.get().getOrgId())));
            }
        }
    }

    private static void setBillStatus(String storeEntity, DynamicObject[] rows, String billStatus) {
        stamp(rows);
        number(storeEntity, rows);
        for (DynamicObject row : rows) {
            row.set("billstatus", billStatus);
        }
        new HRBaseServiceHelper(storeEntity).save(rows);
    }

    private static boolean isStored(Object pkValue) {
        return pkValue != null && !"0".equals(String.valueOf(pkValue)) && !String.valueOf(pkValue).isEmpty();
    }

    /** DynamicObjects are taken as they are; pks are loaded from the store, in the given order. */
    private static DynamicObject[] dataEntities(String storeEntity, Object[] pkIdsOrDataEntities) {
        List<DynamicObject> dataEntities = new ArrayList<>();
        if (pkIdsOrDataEntities == null) {
            return new DynamicObject[0];
        }
        List<Object> pkIds = new ArrayList<>();
        for (Object item : pkIdsOrDataEntities) {
            if (item != null && !(item instanceof DynamicObject)) {
                pkIds.add(item);
            }
        }
        Map<Object, DynamicObject> loaded = pkIds.isEmpty() ? null
                : BusinessDataServiceHelper.loadFromCache(pkIds.toArray(), storeEntity);
        for (Object item : pkIdsOrDataEntities) {
            if (item instanceof DynamicObject) {
                dataEntities.add((DynamicObject) item);
            } else if (item != null && loaded != null) {
                DynamicObject dataEntity = find(loaded, item);
                if (dataEntity != null) {
                    dataEntities.add(dataEntity);
                }
            }
        }
        return dataEntities.toArray(new DynamicObject[0]);
    }

    /** pks arrive as Long, Integer or String; the map's keys are the stored pks. */
    private static DynamicObject find(Map<Object, DynamicObject> loaded, Object pkId) {
        DynamicObject dataEntity = loaded.get(pkId);
        if (dataEntity == null) {
            for (Map.Entry<Object, DynamicObject> entry : loaded.entrySet()) {
                if (String.valueOf(entry.getKey()).equals(String.valueOf(pkId))) {
                    return entry.getValue();
                }
            }
        }
        return dataEntity;
    }

    private static <T> T newInstance(String className, Class<T> type) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = OperationServiceHelper.class.getClassLoader();
            }
            return type.cast(Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
