/*
 * Print operation for the cadre file form. It always registers the print and save validators.
 * After the transaction it stamps the first data entity with the current time as
 * businessupdatetime and the current user as modifier, then saves that entity through
 * SaveServiceHelper.
 */
package kd.tdc.cadm.opplugin.web.resume;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.opplugin.validator.resume.CadreResumePrintValidator;
import kd.tdc.cadm.opplugin.validator.resume.CadreResumeSaveValidator;

/**
 * 干部档案表 -- 打印操作
 */
public class CadreResumeFormPrintOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new CadreResumePrintValidator());
        args.addValidator(new CadreResumeSaveValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Null or empty input returns early, so the indexing below cannot fail. Only the first
        // entity is stamped even when several are passed.
        if (null == dataEntities || dataEntities.length == 0) {
            return;
        }

        DynamicObject dataEntity = dataEntities[0];
        dataEntity.set("businessupdatetime", new Date());
        dataEntity.set("modifier", RequestContext.get().getCurrUserId());
        SaveServiceHelper.save(new DynamicObject[] {dataEntity});
    }

}
