/*
 * Print operation for the cadre resume. It preloads the header fields and the rows of the
 * election, learning, work, family and social-relation entries, so that the printed resume has its
 * data. Its behaviour depends on the isopcancel option. When that option is "1", the print and
 * save validators are added and the before-transaction args are marked cancelled. Otherwise
 * nothing is added beyond the base class, and the transaction step is left alone. This class
 * writes no data itself.
 */
package kd.tdc.cadm.opplugin.web.resume;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.opplugin.validator.resume.CadreResumePrintValidator;
import kd.tdc.cadm.opplugin.validator.resume.CadreResumeSaveValidator;

/**
 * 干部履历表 -- 打印操作
 */
public class CadreResumePrintOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // Entry fields are named as entry.field paths, and each .seq key loads the row sequence
        // for its entry. The dotted employee.person.number and person.number paths load the person
        // number through reference fields.
        List<String> fields = Lists.newArrayList("employee.person.number", "person.number", "sname", "sflok",
            "snativeplace", "sbirthplace", "sproftechposition", "seducation", "scollegedeptmajor",
            "sworkunitposition", "sbirthday", "sjoinworktime", "spoliticalstatus", "entryentity.seq",
            "entryentity.electiondate", "entryentity.congressname", "entryentity.identityposition",
            "involvingcongress", "learnentryentity.seq", "learnentryentity.admissiondate",
            "learnentryentity.gradutiondate", "learnentryentity.collegedeptmajor",
            "learnentryentity.collegedeptmajor", "learnentryentity.graduation", "learnentryentity.learnreterence",
            "workentryentity.seq", "workentryentity.startdate", "workentryentity.enddate",
            "workentryentity.unitname", "workentryentity.unitname", "workentryentity.workreterence",
            "entryentity.seq", "entryentity.electiondate", "entryentity.congressname", "entryentity.identityposition",
            "familyentryentity.seq", "familyentryentity.familymembship", "familyentryentity.familymembername",
            "familyentryentity.familybirthday", "familyentryentity.familypoliticalstatus",
            "familyentryentity.familyworkunitposition", "cadresocialreentryentity.seq",
            "cadresocialreentryentity.appellation", "cadresocialreentryentity.name",
            "cadresocialreentryentity.socialbirthday", "cadresocialreentryentity.socialpoliticalstatus",
            "cadresocialreentryentity.socialworkunitposition", "idnumber", "marriagestatus");
        fieldKeys.addAll(fields);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 仅当 isopcancel 为 "1" 时添加打印与保存校验
        OperateOption option = this.getOption();
        // An absent option defaults to null and fails the comparison, so an ordinary print adds no
        // resume validators.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.addValidator(new CadreResumePrintValidator());
            args.addValidator(new CadreResumeSaveValidator());
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // 流程取消的时候不走流程引擎
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // This is the same check as in onAddValidators, so the validators and the cancel mark
        // always switch together on the one flag value.
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }
}
