/*
 * Runs the full nomination submit on bills built in memory and compares the joined validator
 * messages. The first test covers the fields and date order each kind of bill needs. The second
 * covers bills for the same person and post submitted together.
 */
package kd.tdc.cadm.opplugin.validator.nominate;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.opplugin.validator.Checks;

/** The nomination submit's own checks of each bill and of the bills submitted together. */
public class NominateSubmitValidatorTest {

    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), so new Date(5 * DAY) lies four days after new
     * Date(DAY).
     */
    private static final long DAY = 86400000L;

    private DynamicObject person;
    private DynamicObject employee;
    private DynamicObject position;

    @Before
    public void setUp() {
        Checks.reset();
        person = Checks.row("hrpi_person", "id", 11L, "name", "alice", "number", "ALICE");
        employee = Checks.row("hrpi_employee", "id", 12L, "person", person);
        position = Checks.row("hbpm_positionhr", "id", 13L, "name", "Director");
    }

    /** A nomination of alice to the director post, recommended by a row of no source, with these fields set. */
    private DynamicObject bill(Object... fieldValues) {
        // The pairs given to bill are set after these defaults, so a test can override
        // positiontype or any of them.
        DynamicObject bill = Checks.row("cadm_nominatebill", "billno", "RM", "person", person, "employee", employee,
            "positiontype", "1", "aposition", position, "appointstatus", "0");
        bill.getDynamicObjectCollection("perrecommendentry").addNew().set("seq", 1);
        for (int i = 0; i < fieldValues.length; i += 2) {
            bill.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return bill;
    }

    private static String errors(DynamicObject... bills) {
        return Checks.messages("submit", "cadm_nominatebill", false, (Object[]) bills);
    }

    @Test
    public void eachBillNeedsTheFieldsAndDateOrderOfItsKind() {
        DynamicObject continueType = Checks.row("hbss_appointtype", "id", 1472625044948646912L);
        // With appointtype set to continueType, the bill also needs a planned end date and a
        // proposed continued post.
        assertEquals("[请填写\"任期计划结束日期\"。, 请填写\"拟连任任岗\"。]", errors(bill("appointtype", continueType)));
        assertEquals("[预转正日期必须大于等于任期计划开始日期，小于等于任期计划结束日期。]",
            errors(bill("appointdate", new Date(5 * DAY), "prepositivedate", new Date(DAY))));
        assertEquals("[任期计划开始日期必须小于等于任期计划结束日期。]",
            errors(bill("appointdate", new Date(5 * DAY), "planenddate", new Date(DAY))));
        // positiontype 2 asks for a proposed job and department instead of the default aposition.
        assertEquals("[请填写\"拟任职位\"。, 请填写\"拟任部门\"。]", errors(bill("positiontype", "2")));
        DynamicObject byDept = bill();
        // Recommend source 20 makes row 1 need a recommending department.
        byDept.getDynamicObjectCollection("perrecommendentry").get(0).set("recommendsource", "20");
        assertEquals("[请填写\"提名推荐\"第1行:\"推荐部门\"。]", errors(byDept));
    }

    @Test
    public void billsSubmittedTogetherMayNotNominateOnePersonToOnePostTwice() {
        String twice = "勾选了多条\"alice\" \"ALICE\"拟任命同一岗位的数据，请重新选择后提交";
        // Each bill of a duplicate pair gets the message, so two identical bills yield it twice.
        assertEquals("[" + twice + ", " + twice + "]", errors(bill(), bill()));
        DynamicObject unrecommended = bill();
        unrecommended.getDynamicObjectCollection("perrecommendentry").clear();
        // Clearing the recommendation rows of one bill does not lift the duplicate check.
        assertEquals("[" + twice + ", " + twice + "]", errors(unrecommended, bill()));
        DynamicObject tenure = Checks.row("cadm_tenure", "id", 14L);
        DynamicObject otherTenure = Checks.row("cadm_tenure", "id", 15L);
        // Dismissing different tenures does not make the two nominations distinct either.
        assertEquals("[" + twice + ", " + twice + "]",
            errors(bill("dismisstenure", tenure, "appointenddate", new Date(DAY)),
                bill("dismisstenure", otherTenure, "appointenddate", new Date(DAY))));
    }
}
