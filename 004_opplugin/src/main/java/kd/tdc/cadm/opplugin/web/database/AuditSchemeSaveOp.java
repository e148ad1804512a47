/*
 * Saves audit schemes: it adds the audititem field to the loaded properties and registers
 * AuditSchemeSaveValidator.
 */
package kd.tdc.cadm.opplugin.web.database;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.opplugin.validator.database.AuditSchemeSaveValidator;

public class AuditSchemeSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // audititem is loaded so that AuditSchemeSaveValidator can read it.
        e.getFieldKeys().add("audititem");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AuditSchemeSaveValidator());
    }
}
