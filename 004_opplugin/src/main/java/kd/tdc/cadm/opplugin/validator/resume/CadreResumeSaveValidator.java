/*
 * Checks a cadre resume before save, one entity at a time, by running four independent checks that
 * each add their own fatal errors, so one record can report several problems. The date checks
 * compare only year and month through ifEndGreaterStart, for study rows, work rows and the
 * spouse's birth against work start. The duplicate checks turn each row of five entry tables into
 * a "seq,values" string, ask ifHadSameValue whether two different rows carry the same values, and
 * gather the labels of failing tables into one combined message per record.
 */
package kd.tdc.cadm.opplugin.validator.resume;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 干部档案-保存校验器
 */
public class CadreResumeSaveValidator extends HRDataBaseValidator {

    /**
     * Returns at once for a null or empty entity array; otherwise every check runs for every
     * entity, with no early stop after a failure.
     */
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if(dataEntities == null||dataEntities.length==0){
            return;
        }
        Arrays.stream(dataEntities).forEach(extendedDataEntity->{
            // 学习毕业年月不能早于入学年月
            learnEndDateBeforeStart(extendedDataEntity);
            // 工作结束年月不能早于开始年月
            workEndDateBeforeStart(extendedDataEntity);
            // 相同性校验
            sameDataValidate(extendedDataEntity);
            // 配偶信息的出生日期不能晚于参加工作时间
            wifeDateValidator(extendedDataEntity);
        });
    }

    /**
     * 配偶的出生日期不能晚于参加工作时间
     * @param extendedDataEntity 当前操作数据实体
     */
    private void wifeDateValidator(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        // 仅在婚姻状况为 1020 时校验
        DynamicObject marriedStatus = dataEntity.getDynamicObject("marriagestatus");
        // Only records whose marriage status id equals 1020 are checked; a missing status skips
        // the check.
        if(null==marriedStatus||1020L!=marriedStatus.getLong("id")){
            return;
        }
        // 配偶出生日期不能晚于参加工作时间
        Date sBirthDay =  dataEntity.getDate("sbirthday");
        Date sJoinWorkTime =  dataEntity.getDate("sjoinworktime");
        // With either date missing there is nothing to compare, so no error.
        if(null==sBirthDay||sJoinWorkTime==null){
            return;
        }
        //结束年月晚于开始年月
        if(!ifEndGreaterStart(sBirthDay,sJoinWorkTime)){
            // The birthday is passed as the start and the work start as the end, so the error
            // appears only when work begins in an earlier month than birth; the same month passes.
            this.addFatalErrorMessage(extendedDataEntity,
                    ResManager.loadKDString("\"配偶信息出生日期不能晚于参加工作时间\"。", "CadreResumeSaveValidator_8", "tdc-cadm-opplugin", new Object[0]));
        }
    }

    /**
     * 工作结束年月不能早于开始年月
     * @param extendedDataEntity 当前操作数据实体
     */
    private void workEndDateBeforeStart(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection workEntryEntity = dataEntity.getDynamicObjectCollection("workentryentity");
        // No work rows means nothing to check.
        if(CollectionUtils.isEmpty(workEntryEntity)){
            return;
        }
        workEntryEntity.forEach(dynamicObject->{
            // seq is the row number shown in the message.
            int seq = dynamicObject.getInt("seq");
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            //结束年月晚于开始年月
            if(!ifEndGreaterStart(startDate,endDate)){
                // Each offending row adds its own error, so two bad rows give two messages; rows
                // with a missing date pass.
                this.addFatalErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("\"工作经历-第{0}行，开始年月不能晚于结束年月\"。", "CadreResumeSaveValidator_6", "tdc-cadm-opplugin", new Object[]{seq}));
            }
        });
    }

    /**
     * 学习简历中毕业年月不能早于入学年月
     * @param extendedDataEntity 当前操作数据实体
     */
    private void learnEndDateBeforeStart(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection learnEntryEntity = dataEntity.getDynamicObjectCollection("learnentryentity");
        if(CollectionUtils.isEmpty(learnEntryEntity)){
            return;
        }
        // Same rule as for work rows, with admission as start and graduation as end; each bad row
        // reports its own seq.
        learnEntryEntity.forEach(dynamicObject->{
            int seq = dynamicObject.getInt("seq");
            Date admissionDate = dynamicObject.getDate("admissiondate");
            Date graduationDate = dynamicObject.getDate("gradutiondate");
            // 结束年月晚于开始年月
            if(!ifEndGreaterStart(admissionDate,graduationDate)){
                this.addFatalErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("\"学习简历-第{0}行，入学年月不能晚于毕业年月\"。", "CadreResumeSaveValidator_7", "tdc-cadm-opplugin", new Object[]{seq}));
            }
        });
    }

    /**
     * 结束年月不早于开始年月
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 结束年月是否不早于开始年月，任一为空时为 true
     */
    private boolean ifEndGreaterStart(Date startDate, Date endDate) {
        // A missing date counts as valid, so incomplete rows are never blocked by this rule.
        if(null==startDate||endDate==null){
            return true;
        }
        //结束年月晚于开始年月
        int endMonth = HRDateTimeUtils.getMonth(endDate);
        int endYear = HRDateTimeUtils.getYear(endDate);
        int startMonth = HRDateTimeUtils.getMonth(startDate);
        int startYear = HRDateTimeUtils.getYear(startDate);
        // An earlier end year fails whatever the months are.
        if(endYear<startYear){
            return false;
        }
        // Reached only with endYear >= startYear: a later year passes, an equal year needs
        // endMonth >= startMonth. Example: start 2020-05, end 2020-04 gives false; start 2019-12,
        // end 2020-01 gives true; start 2020-05-31, end 2020-05-01 gives true.
        return endYear!=startYear||endMonth>=startMonth;
    }

    /**
     * 干部档案重复性校验
     * @param extendedDataEntity 当前操作数据实体
     */
    private void sameDataValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        // Shared by the five table checks below; each adds its table label when it finds
        // duplicates.
        List<String> failMessageList = Lists.newArrayList();
        // 学习简历不能重复--各字段相同
        learnEntrySameValidate(dataEntity, failMessageList);
        // 工作简历不能重复--各字段相同
        workEntrySameValidate(dataEntity, failMessageList);
        // 当选会议、党派代表、委员情况不能重复
        inPartyEntrySameValidate(dataEntity, failMessageList);
        // 家庭成员-其他成员不能重复
        inFamilyEntrySameValidate(dataEntity, failMessageList);
        // 重要社会关系情况不能重复
        socialEntrySameValidate(dataEntity, failMessageList);
        // 操作失败-不能直接保存
        if(CollectionUtils.isEmpty(failMessageList)){
            return;
        }
        // Labels are joined with the enumeration comma and followed by one common message, so all
        // duplicated tables come back as a single fatal error for this record.
        String errorMessage = String.join("、",failMessageList) + ResManager.loadKDString("存在重复添加的数据行，请先删除后再执行保存。", "CadreResumeSaveValidator_0", "tdc-cadm-opplugin", new Object[0]);
        this.addFatalErrorMessage(extendedDataEntity, errorMessage);
    }

    /**
     * 重要社会关系分录相同性校验
     * @param dataEntity 当前操作数据实体
     * @param failMessageList 错误提示
     */
    private void socialEntrySameValidate(DynamicObject dataEntity, List<String> failMessageList) {
        // 重要社会关系情况不能重复
        DynamicObjectCollection socialEntry = dataEntity.getDynamicObjectCollection("cadresocialreentryentity");
        if(CollectionUtils.isEmpty(socialEntry)){
            return;
        }
        // One "seq,values" string per non-empty row, compared afterwards by ifHadSameValue.
        List<String> valueStrList = Lists.newArrayList();
        socialEntry.forEach(dynamicObject->{
            String appellation = dynamicObject.getString("appellation");
            if(HRStringUtils.isBlank(appellation)){
                // A blank relation becomes empty so that it adds no text to the row key.
                appellation = "";
            }
            // The social table passes its own field keys, and appendMemberInfo builds the row
            // string from them.
            appendMemberInfo(dynamicObject, appellation, "socialbirthday", "name", "socialpoliticalstatus","socialworkunitposition", valueStrList);
        });
        // 具体值相同 判断具体行相同，都不能相同
        if(ifHadSameValue(valueStrList)){
            failMessageList.add(ResManager.loadKDString("\"重要社会关系情况\"", "CadreResumeSaveValidator_1", "tdc-cadm-opplugin", new Object[0]));
        }
    }

    /**
     * 获取成员字符串信息
     * @param dynamicObject 当前行数据
     * @param benefitsType 关系
     * @param systemSec 出生年月key
     * @param relationalName 姓名key
     * @param politicsStatus 政治面貌key
     * @param compayName 工作单位及职务key
     * @param valueStrList 行组合信息
     */
    private void appendMemberInfo(DynamicObject dynamicObject, String benefitsType, String systemSec,
                                  String relationalName, String politicsStatus, String compayName, List<String> valueStrList) {
        // seq is put in front of the row string so a row is never taken as a duplicate of itself.
        int seq = dynamicObject.getInt("seq");

        // 姓名
        String name = dynamicObject.getString(relationalName);
        if(HRStringUtils.isBlank(name)){
            name = "";
        }
        // 出生年月
        Date birthday =  dynamicObject.getDate(systemSec);
        String birthdayStr = "";
        if(null!=birthday){
            // Dates are cut to year and month, so two birthdays in the same month compare as
            // equal.
            birthdayStr = HRDateTimeUtils.format(birthday,"yyyy.MM");
        }

        // 政治面貌
        String politicalStatusName =  dynamicObject.getDynamicObject(politicsStatus)==null?"":
                HRDyObjectPropUtil.getName(dynamicObject.getDynamicObject(politicsStatus));
        // Also covers a referenced object whose name is blank.
        if(HRStringUtils.isBlank(politicalStatusName)){
            politicalStatusName = "";
        }

        // 职务
        String workUnitPosition = dynamicObject.getString(compayName);
        if(HRStringUtils.isBlank(workUnitPosition)){
            workUnitPosition = "";
        }
        // Fields are joined with no separator, in the order birthday, relation, name, political
        // status name, work unit and position.
        String append =  birthdayStr+benefitsType+name+politicalStatusName+workUnitPosition;
        // A row with every field empty adds nothing, so blank rows never count as duplicates.
        if(HRStringUtils.isBlank(append)){
            return;
        }
        // Example: seq 3 with a birthday of 1960.05 and all other fields empty gives "3,1960.05".
        valueStrList.add(seq+","+append);
    }

    /**
     * 家庭成员-其他成员不能重复
     * @param dataEntity 当前操作数据实体
     * @param failMessageList 错误信息
     */
    private void inFamilyEntrySameValidate(DynamicObject dataEntity, List<String> failMessageList) {
        // 家庭成员-其他成员不能重复--append family status、family birthday、family name、政治面貌、工作单位及职务
        DynamicObjectCollection familyEntryEntity = dataEntity.getDynamicObjectCollection("familyentryentity");
        if(CollectionUtils.isEmpty(familyEntryEntity)){
            return;
        }
        List<String> valueStrList = Lists.newArrayList();
        familyEntryEntity.forEach(dynamicObject->{
            // The relation is the name of the referenced familymembship object, or empty when no
            // object is set.
            String familyMemberShipName = dynamicObject.getDynamicObject("familymembship")==null?"":
                    HRDyObjectPropUtil.getName(dynamicObject.getDynamicObject("familymembship"));
            if(HRStringUtils.isBlank(familyMemberShipName)){
                familyMemberShipName = "";
            }
            appendMemberInfo(dynamicObject, familyMemberShipName, "familybirthday", "familymembername", "familypoliticalstatus","familyworkunitposition", valueStrList);
        });

        // 具体值相同 判断具体行相同，都不能相同
        if(ifHadSameValue(valueStrList)){
            failMessageList.add(ResManager.loadKDString("\"家庭成员-其他成员\"", "CadreResumeSaveValidator_2", "tdc-cadm-opplugin", new Object[0]));
        }
    }


    /**
     * 当选会议、党派代表、委员情况不能重复
     * @param dataEntity 当前操作数据实体
     * @param failMessageList 错误信息
     */
    private void inPartyEntrySameValidate(DynamicObject dataEntity, List<String> failMessageList) {
        // 当选会议、党派代表、委员情况不能重复--append 会议时间、会议名称、代表委员身份
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        if(CollectionUtils.isEmpty(entryEntity)){
            return;
        }
        List<String> valueStrList = Lists.newArrayList();
        entryEntity.forEach(dynamicObject->{
            int seq = dynamicObject.getInt("seq");

            // The election date is cut to yyyy.MM like the other tables, so rows differing only by
            // day match.
            Date electionDate = dynamicObject.getDate("electiondate");
            String electionDateStr = "";
            if(null!=electionDate){
                electionDateStr = HRDateTimeUtils.format(electionDate,"yyyy.MM");
            }

            String congressName = dynamicObject.getString("congressname");
            if(HRStringUtils.isBlank(congressName)){
                congressName = "";
            }

            String identityPosition = dynamicObject.getString("identityposition");
            if(HRStringUtils.isBlank(identityPosition)){
                identityPosition = "";
            }
            // Key order is election month, congress name, identity position.
            String append = electionDateStr+congressName+identityPosition;
            // Rows with all three fields empty are skipped and never count as duplicates.
            if(HRStringUtils.isBlank(append)){
                return;
            }
            valueStrList.add(seq+","+append);
        });

        // 具体值相同 判断具体行相同，都不能相同
        if(ifHadSameValue(valueStrList)){
            failMessageList.add(ResManager.loadKDString("\"当选会议、党派代表、委员情况\"", "CadreResumeSaveValidator_3", "tdc-cadm-opplugin", new Object[0]));
        }
    }

    /**
     * 工作经历分录相同性校验-所有都不能相同
     * @param dataEntity 当前操作数据实体
     * @param failMessageList 错误信息
     *
     */
    private void workEntrySameValidate(DynamicObject dataEntity, List<String> failMessageList) {
        // 工作经历不能重复--开始年月、结束年月、单位名称、证明人均相同即重复
        DynamicObjectCollection workEntryEntity = dataEntity.getDynamicObjectCollection("workentryentity");
        if(CollectionUtils.isEmpty(workEntryEntity)){
            return;
        }
        List<String> valueStrList = Lists.newArrayList();
        workEntryEntity.forEach(dynamicObject->{
            int seq = dynamicObject.getInt("seq");

            // Start and end are both cut to yyyy.MM before joining, so rows that differ only by
            // day count as duplicates.
            Date startDate = dynamicObject.getDate("startdate");
            String startDateStr = "";
            if(null!=startDate){
                startDateStr = HRDateTimeUtils.format(startDate,"yyyy.MM");
            }

            Date endDate = dynamicObject.getDate("enddate");
            String endDateStr = "";
            if(null!=endDate){
                endDateStr = HRDateTimeUtils.format(endDate,"yyyy.MM");
            }

            String unitName = dynamicObject.getString("unitname");
            if(HRStringUtils.isBlank(unitName)){
                unitName = "";
            }
            String workReference = dynamicObject.getString("workreterence");
            if(HRStringUtils.isBlank(workReference)){
                workReference = "";
            }
            // Key order is start month, end month, unit name, workreterence.
            String append = startDateStr+endDateStr+unitName+workReference;
            // A row with all four fields empty adds nothing.
            if(HRStringUtils.isBlank(append)){
                return;
            }
            valueStrList.add(seq+","+append);
        });

        // 具体值相同 判断具体行相同，都不能相同
        if(ifHadSameValue(valueStrList)){
            failMessageList.add(ResManager.loadKDString("\"工作经历\"", "CadreResumeSaveValidator_4", "tdc-cadm-opplugin", new Object[0]));
        }
    }

    /**
     * 学习简历分录相同性校验-所有都不能相同
     * @param dataEntity 当前操作数据实体
     * @param failMessageList 错误信息
     */
    private void learnEntrySameValidate(DynamicObject dataEntity, List<String> failMessageList) {
        DynamicObjectCollection learnEntryEntity = dataEntity.getDynamicObjectCollection("learnentryentity");
        if(CollectionUtils.isEmpty(learnEntryEntity)){
            return;
        }
        List<String> valueStrList = Lists.newArrayList();
        learnEntryEntity.forEach(dynamicObject->{
            int seq = dynamicObject.getInt("seq");

            Date admissionDate = dynamicObject.getDate("admissiondate");
            String admissionDateStr = "";
            if(null!=admissionDate){
                admissionDateStr = HRDateTimeUtils.format(admissionDate,"yyyy.MM");
            }

            Date graduationDate = dynamicObject.getDate("gradutiondate");
            String graduationDateStr = "";
            if(null!=graduationDate){
                graduationDateStr = HRDateTimeUtils.format(graduationDate,"yyyy.MM");
            }
            String collegeDeptMajor = dynamicObject.getString("collegedeptmajor");
            if(HRStringUtils.isBlank(collegeDeptMajor)){
                collegeDeptMajor = "";
            }
            String graduation = dynamicObject.getString("graduation");
            if(HRStringUtils.isBlank(graduation)){
                graduation = "";
            }
            String learnReference = dynamicObject.getString("learnreterence");
            if(HRStringUtils.isBlank(learnReference)){
                learnReference = "";
            }
            // Key order is admission month, graduation month, then the collegedeptmajor,
            // graduation and learnreterence values.
            String append = admissionDateStr+graduationDateStr+collegeDeptMajor+graduation+learnReference;
            if(HRStringUtils.isBlank(append)){
                return;
            }
            valueStrList.add(seq+","+append);
        });

        // 具体值相同 判断具体行相同，都不能相同
        if(ifHadSameValue(valueStrList)){
            failMessageList.add(ResManager.loadKDString("\"学习简历\"", "CadreResumeSaveValidator_5", "tdc-cadm-opplugin", new Object[0]));
        }
    }

    /**
     * 具体行对应的值是否有相同
     * @param valueStrList 具体行对应的值集合
     * @return 是否相同
     */
    private boolean ifHadSameValue(List<String> valueStrList) {
        // An AtomicBoolean serves as the mutable flag because a lambda cannot assign a local
        // variable.
        AtomicBoolean flag = new AtomicBoolean(Boolean.FALSE);
        // Compares every pair of entries, so the work grows with the square of the row count, and
        // the scan runs to the end even after a match.
        valueStrList.forEach(value->{
            // 仅按第一个逗号拆分行号与值，值本身可含逗号
            String[] split =  value.split(",", 2);
            String seq = split[0];

            String valueStr = "";
            // Without a comma the value is left empty.
            if(split.length==2){
                valueStr = split[1];
            }
            // 第几行相同
            String finalValueStr = valueStr;
            valueStrList.forEach(inValue->{
                // Skips the entry itself, and any entry identical in both seq and value.
                if(value.equals(inValue)){
                    return;
                }
                String[] inValueArray = inValue.split(",", 2);
                String inSeq = inValueArray[0];
                String inValueStr = "";
                if(inValueArray.length==2){
                    inValueStr = inValueArray[1];
                }
                // Example: "1,2020.01A" and "4,2020.01A" have different seq and equal values, so
                // the flag is set; "2,x" and "5,y" do not match.
                if(!seq.equals(inSeq)&&finalValueStr.equals(inValueStr)){
                    flag.set(Boolean.TRUE);
                }
            });
        });
        return flag.get();
    }
}
