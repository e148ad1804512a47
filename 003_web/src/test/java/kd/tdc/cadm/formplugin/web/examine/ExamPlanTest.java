/*
 * Takes one exam plan through its form: items picked in the item-tree dialog, a group's remarks
 * edited in a dialog, the member check failing then passing on save, and the saved plan then used
 * for an exam. ExamineSeed.withoutPlan supplies a group with one item, an org and a member. The
 * test adds a second group, Skills, with the item Ability, so the plan ends up with two entry
 * rows.
 */
package kd.tdc.cadm.formplugin.web.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

import org.junit.Test;

/** Exam plan maintenance: items from the item tree, remarks, the members check; an exam on the plan. */
public class ExamPlanTest {

    @Test
    public void addItemsRemarkSaveAndStartAnExam() {
        ExamineSeed s = ExamineSeed.withoutPlan();
        DynamicObject skills = Fixtures.versioned("cadm_examitemgroup", Fixtures.save("cadm_examitemgroup", "name", "Skills"));
        // Ability is the current version, has status "C" and is enabled, as the tree needs to list
        // it.
        DynamicObject ability = Fixtures.versioned("cadm_examitem", Fixtures.save("cadm_examitem", "name", "Ability", "number", "I2",
                "group", skills, "iscurrentversion", "1", "status", "C", "enable", "1"));
        // the store's first plan, made on its form
        FormView plan = FormRunner.openForm("cadm_examplan");
        plan.getModel().setValue("name", "Cadre plan");
        plan.invokeOperation("donothing_addentry");
        FormView items = plan.getChildView("cadm_examplanadditem");
        TreeView tree = items.getControl("srctreeviewap");
        // Nodes are selected by writing their ids into the tree state; btn_itemadd then moves them
        // over before the dialog is confirmed.
        tree.getTreeState().getSelectedNodeId().addAll(Arrays.asList(s.item.getString("id"), ability.getString("id")));
        items.click("btn_itemadd");
        ((Tab) items.getControl("tabap")).selectTab("sortexamitem");
        items.click("sure");

        // a row per group, with the group's item only
        DynamicObjectCollection rows = plan.getModel().getEntryEntity("examplanentry");
        // Rows follow the groups, seed group first; each row holds only its own group's item.
        DynamicObject row = rows.get(0);
        assertEquals(s.group.getLong("id"), row.getLong("itemgroup.id"));
        assertEquals(1, row.getDynamicObjectCollection("planexamitem").size());
        assertEquals(ability.getLong("id"), rows.get(1).getDynamicObjectCollection("planexamitem").get(0).getLong("fbasedataid.id"));
        DynamicObjectCollection remarks = row.getDynamicObjectCollection("itemremarkentry");
        // Each picked item gets a default rating remark.
        assertEquals("打1星代表较差，打5星代表非常优秀。", remarks.get(0).getString("itemremark"));

        plan.invokeOperation("remarkoperation");
        FormView remarkDialog = plan.getChildView("cadm_examitemremark");
        // The dialog receives the row's group name as the custom parameter "itemgroup".
        assertEquals("Morals", remarkDialog.getFormShowParameter().getCustomParam("itemgroup"));
        DynamicObjectCollection edited = new DynamicObjectCollection();
        DynamicObject remark = new DynamicObject();
        remark.set("planexamitem", s.item);
        remark.set("itemremark", "Mind the facts");
        edited.add(remark);
        Map<String, Object> back = new HashMap<>();
        // currentRowIndex tells the plan which entry row's remarks the returned entry replaces.
        back.put("currentRowIndex", 0);
        back.put("itemremarkentry", edited);
        remarkDialog.returnDataToParent(back);
        remarkDialog.close();
        assertEquals("Mind the facts", plan.getModel().getEntryEntity("examplanentry").get(0)
                .getDynamicObjectCollection("itemremarkentry").get(0).getString("itemremark"));

        // members picked by person, but none given
        plan.getModel().setValue("addmode", "20", 0);
        plan.getModel().setValue("addmode", "20", 1);
        OperationResult noMembers = plan.invokeOperation("save");
        assertEquals("第1行考察组成员（按人员）不得为空。", noMembers.getAllErrorOrValidateInfo().get(0).getMessage());
        plan.getModel().setValue("groupmember", new Object[] {ExamineSeed.MEMBER_ID}, 0);
        plan.getModel().setValue("groupmember", new Object[] {ExamineSeed.MEMBER_ID}, 1);
        assertTrue(plan.invokeOperation("save").isSuccess());
        DynamicObject stored = Fixtures.load("cadm_examplan", plan.getModel().getDataEntity().getPkValue());
        // Saving sets bsed to today with the time truncated.
        assertEquals(HRDateTimeUtils.truncateDate(new java.util.Date()), stored.getDate("bsed"));

        // enabled as the org's appointment exam plan the rule engine answers with, an exam on it gives each group a task with its item
        s.plan = Fixtures.planPolicy("cadm_examplanscene", "EXP01", Fixtures.update("cadm_examplan", stored.getPkValue(),
                "examtype", "10", "enable", "1", "iscurrentversion", "1", "createorg", s.org,
                "examresultplan", Fixtures.versioned("cadm_examresultplan", Fixtures.save("cadm_examresultplan", "name", "Results"))));
        s.arranged(false);
        // One cooperate task per plan row, in row order; each task's first entry holds its group's
        // item.
        assertEquals(Arrays.asList(s.item.getLong("id"), ability.getLong("id")), Fixtures.rows("cadm_examinecooperate").stream()
                .map(c -> c.getDynamicObjectCollection("entryentity").get(0).getLong("examitem.id")).collect(Collectors.toList()));
    }
}
