package kd.tdc.cadm.opplugin.validator.nominate;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The nomination submit's own checks of each bill and of the bills submitted together. */
public class NominateSubmitValidatorTest {

    private static final long DAY = 86400000L;

    private DynamicObject person;
    private DynamicObject employee;
    private DynamicObject position;

    private static DynamicObject row(String entity, Object... fieldValues) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    @Before
    public void setUp() {
        InMemoryStore.clear();
        RequestContext.set(1001L, "Admin", 1L);
        person = row("hrpi_person", "id", 11L, "name", "alice", "number", "ALICE");
        employee = row("hrpi_employee", "id", 12L, "person", person);
        position = row("hbpm_positionhr", "id", 13L, "name", "Director");
    }

    /** A nomination of alice to the director post, recommended by a row of no source, with these fields set. */
    private DynamicObject bill(Object... fieldValues) {
        DynamicObject bill = row("cadm_nominatebill", "billno", "RM", "person", person, "employee", employee,
            "positiontype", "1", "aposition", position, "appointstatus", "0");
        bill.getDynamicObjectCollection("perrecommendentry").addNew().set("seq", 1);
        for (int i = 0; i < fieldValues.length; i += 2) {
            bill.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return bill;
    }

    private static String errors(DynamicObject... bills) {
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : OperationServiceHelper.executeOperate("submit", "cadm_nominatebill", bills, null)
                .getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        return messages.toString();
    }

    @Test
    public void eachBillNeedsTheFieldsAndDateOrderOfItsKind() {
        DynamicObject continueType = row("hbss_appointtype", "id", 1472625044948646912L);
        assertEquals("[请填写\"任期计划结束日期\"。, 请填写\"拟连任任岗\"。]", errors(bill("appointtype", continueType)));
        assertEquals("[预转正日期必须大于等于任期计划开始日期，小于等于任期计划结束日期。]",
            errors(bill("appointdate", new Date(5 * DAY), "prepositivedate", new Date(DAY))));
        assertEquals("[任期计划开始日期必须小于等于任期计划结束日期。]",
            errors(bill("appointdate", new Date(5 * DAY), "planenddate", new Date(DAY))));
        assertEquals("[请填写\"拟任职位\"。, 请填写\"拟任部门\"。]", errors(bill("positiontype", "2")));
        DynamicObject byDept = bill();
        byDept.getDynamicObjectCollection("perrecommendentry").get(0).set("recommendsource", "20");
        assertEquals("[请填写\"提名推荐\"第1行:\"推荐部门\"。]", errors(byDept));
    }

    @Test
    public void billsSubmittedTogetherMayNotNominateOnePersonToOnePostTwice() {
        String twice = "勾选了多条\"alice\" \"ALICE\"拟任命同一岗位的数据，请重新选择后提交";
        assertEquals("[" + twice + ", " + twice + "]", errors(bill(), bill()));
    }
}
