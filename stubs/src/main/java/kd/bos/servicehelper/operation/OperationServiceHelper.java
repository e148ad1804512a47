// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjects;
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
import kd.bos.servicehelper.InMemoryStore;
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
 * beforeExecuteOperationTransaction (may cancel); beginOperationTransaction, the type's own action,
 * endOperationTransaction (inline: the store has no transactions); afterExecuteOperationTransaction.
 * Types: save and delete persist (delete refuses a submitted or audited bill first); submit, unsubmit and audit set {@code billstatus} to B, A and C and
 * persist; donothing does nothing. An exception from a plug-in is rethrown.
 */
public class OperationServiceHelper {

    private static final String DONOTHING = "donothing";

    /**
     * @param pkIdsOrDataEntities pks (loaded from the store) or DynamicObjects (used as they are)
     * @param option variables for the plug-ins; null for none
     */
    public static OperationResult executeOperate(String operateKey, String entityName, Object[] pkIdsOrDataEntities, OperateOption option) {
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        String storeEntity = MetadataRegistry.storeEntity(entityName);
        List<String> definition = MetadataRegistry.getList(entityName + ".op." + operateKey);
        String type = operationType(entityName, operateKey);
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
        if ("delete".equals(type)) {
            validators.add(new DeleteStatusValidator());
        }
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
            validator.initialize(storeEntity, operateKey, extendedDataEntities, validateContext);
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
            return result;
        }

        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(source, rows);
        for (HRDataBaseOp plugin : plugins) {
            plugin.beginOperationTransaction(beginArgs);
        }
        List<Object> pkIds = runType(type, storeEntity, rows);
        EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(source, rows);
        for (HRDataBaseOp plugin : plugins) {
            plugin.endOperationTransaction(endArgs);
        }

        AfterOperationArgs afterArgs = new AfterOperationArgs(source, rows);
        for (HRDataBaseOp plugin : plugins) {
            plugin.afterExecuteOperationTransaction(afterArgs);
        }
        result.getSuccessPkIds().addAll(pkIds);
        result.setSuccess(validated);
        return result;
    }

    /** Stand-in only: the registry's type of the operation ({@code donothing} when it has no line). */
    public static String operationType(String entityName, String operateKey) {
        List<String> definition = MetadataRegistry.getList(entityName + ".op." + operateKey);
        return definition.isEmpty() ? DONOTHING : definition.get(0);
    }

    private static List<Object> runType(String type, String storeEntity, DynamicObject[] rows) {
        List<Object> pkIds = new ArrayList<>();
        switch (type) {
            case "save":
                save(storeEntity, rows, null);
                break;
            case "submit":
                save(storeEntity, rows, "B");
                break;
            case "unsubmit":
                save(storeEntity, rows, "A");
                break;
            case "audit":
                save(storeEntity, rows, "C");
                break;
            case "delete":
                for (DynamicObject row : rows) {
                    if (!DynamicObjects.isEmptyId(row.getPkValue())) {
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

    /** Stamps, numbers and stores the rows, with this {@code billstatus} unless it is null. */
    private static void save(String storeEntity, DynamicObject[] rows, String billStatus) {
        stamp(rows);
        number(storeEntity, rows);
        if (billStatus != null) {
            for (DynamicObject row : rows) {
                row.set("billstatus", billStatus);
            }
        }
        new HRBaseServiceHelper(storeEntity).save(rows);
    }

    /** DynamicObjects are taken as they are; pks (Long, Integer or String) are loaded from the store, in the given order. */
    private static DynamicObject[] dataEntities(String storeEntity, Object[] pkIdsOrDataEntities) {
        List<DynamicObject> dataEntities = new ArrayList<>();
        if (pkIdsOrDataEntities == null) {
            return new DynamicObject[0];
        }
        for (Object item : pkIdsOrDataEntities) {
            DynamicObject dataEntity = item instanceof DynamicObject || item == null ? (DynamicObject) item
                : InMemoryStore.load(storeEntity, item);
            if (dataEntity != null) {
                dataEntities.add(dataEntity);
            }
        }
        return dataEntities.toArray(new DynamicObject[0]);
    }

    /** The delete type's own check, as the host's: only a saved bill (billstatus A, or none) is deleted. */
    private static final class DeleteStatusValidator extends AbstractValidator {
        @Override
        public void validate() {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                String billStatus = dataEntity.getDataEntity().getString("billstatus");
                if (billStatus != null && !billStatus.isEmpty() && !"A".equals(billStatus)) {
                    addErrorMessage(dataEntity, "只能删除暂存状态的单据。");
                }
            }
        }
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
