/*
 * Submits brew bills. It loads the brew, candidate, entry and position fields. BrewSubmitValidator
 * checks the bills. Inside the transaction, brewstatus is set to the BREWOVER number. After the
 * transaction, sendAddNominateMessage is called for the submitted bills.
 */
package kd.tdc.cadm.opplugin.web.brew;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.opplugin.validator.brew.BrewSubmitValidator;

public class BrewSubmitOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(BrewSubmitOp.class);
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Fields that BrewSubmitValidator and sendAddNominateMessage may read. The entry key and
        // its candidate subfield are both listed so that entry rows are loaded.
        fieldKeys.addAll(Lists.newArrayList(
                "id",
                "billno",
                "brewstatus",
                "brewcandidate",
                "brewconclusion",
                "brewcomment",
                "nomhandler",
                "entryentity",
                "entryentity.candidate",
                "positiontype",
                "brewposition",
                "brewjob",
                "brewstandardposition"
        ));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BrewSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Every bill in the batch gets the same status value, whatever its previous brewstatus
            // was.
            dataEntity.set("brewstatus", BrewStatusEnum.BREWOVER.getNumber());
        }

        // The bill primary keys are logged as one bracketed list. For example, bills 101 and 102
        // produce "bill[[101, 102]]".
        logger.info(MessageFormat.format("BrewSubmitOp bill[{0}] is update success", Arrays.toString(Arrays.stream(dataEntities)
                .map(DataEntityBase::getPkValue)
                .toArray())));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Runs after the transaction step, so the message is sent only for bills that reached the
        // BREWOVER update.
        brewBillApplicationService.sendAddNominateMessage(dataEntities);
    }
}
