/*
 * Save operation for the cadre resume. It loads the entry rows and header fields the save touches
 * and always adds the save validator. When isopcancel is "1", it marks the before-transaction args
 * cancelled. Within the transaction it stamps every data entity: usersaved is set to true to
 * record that the resume has been saved, and the modifier, modify time and business update time
 * are set as well.
 */
package kd.tdc.cadm.opplugin.web.resume;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.opplugin.validator.resume.CadreResumeSaveValidator;

/**
 * 干部履历表 -- 保存操作
 */
public class CadreResumeSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();

        // usersaved and businessupdatetime are listed because beginOperationTransaction writes
        // them. sbirthday, sjoinworktime, idnumber and marriagestatus come from the header, while
        // the rest are entry-row paths.
        List<String> fieldList = Lists.newArrayList("learnentryentity.seq", "learnentryentity.admissiondate",
            "learnentryentity.gradutiondate", "learnentryentity.collegedeptmajor", "learnentryentity.collegedeptmajor",
            "learnentryentity.graduation", "learnentryentity.learnreterence", "workentryentity.seq",
            "workentryentity.startdate", "workentryentity.enddate", "workentryentity.unitname",
            "workentryentity.unitname", "workentryentity.workreterence", "entryentity.seq",
            "entryentity.electiondate", "entryentity.congressname", "entryentity.identityposition",
            "familyentryentity.seq", "familyentryentity.familymembship", "familyentryentity.familymembername",
            "familyentryentity.familybirthday", "familyentryentity.familypoliticalstatus",
            "familyentryentity.familyworkunitposition", "cadresocialreentryentity.seq",
            "cadresocialreentryentity.appellation", "cadresocialreentryentity.name",
            "cadresocialreentryentity.socialbirthday", "cadresocialreentryentity.socialpoliticalstatus", "idnumber",
            "cadresocialreentryentity.socialworkunitposition", "marriagestatus", "sbirthday", "sjoinworktime",
            "usersaved", "businessupdatetime");
        fieldKeys.addAll(fieldList);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Unlike the print operation, this validator is added regardless of isopcancel.
        e.addValidator(new CadreResumeSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // 流程取消的时候不走流程引擎
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // An absent option yields null, which does not equal "1", so normal saves are not marked
        // cancelled.
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 为resume赋usersaved的值，是否存过履历表
        DynamicObject[] entities = e.getDataEntities();
        // One Date is shared, so modifytime and businessupdatetime are equal on each entity and
        // identical across all entities in the batch.
        Date now = new Date();
        Arrays.stream(entities).forEach(dynamicObject -> {
            dynamicObject.set("usersaved", Boolean.TRUE);
            // The current user id is fetched once per entity. For an empty entities array, the
            // stream sets nothing.
            dynamicObject.set("modifier", UserServiceHelper.getCurrentUser("id"));
            dynamicObject.set("modifytime", now);
            dynamicObject.set("businessupdatetime", now);
        });
    }
}
