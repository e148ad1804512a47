/*
 * Opens the tenure form and list through FormRunner and drives clicks, operations and confirm
 * answers, checking what the model shows and what reaches the store. Each test resets Fixtures and
 * seeds one tenure for ann with status "30". Some tests change the tenure before the form opens so
 * that the page loads those entries. Tabs open child views whose show parameters carry the tenure
 * or bill id. The manage and exam sections follow an update, edit, then save or cancel order.
 */
package kd.tdc.cadm.formplugin.web.tenure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveOperateEnum;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class TenurePageTest {

    /**
     * 400 days after the epoch (400 × 86400000 ms); used both as positive date and as extended
     * tenure date.
     */
    private static final Date DAY_400 = new Date(86400000L * 400);

    /** Head card, tab forms, extended tenure date and an assessment with its attachment. */
    @Test
    public void tenurePageShowsHeadAndSavesManageAndAssessment() {
        Fixtures.reset();
        DynamicObject tenure = Fixtures.tenure("ann", "30");
        // A NORMAL positive entry; the properiod tab later shows its prepositivedateentry as
        // positivedate.
        DynamicObject positive = tenure.getDynamicObjectCollection("positiveentryentity").addNew();
        positive.set("operation", PositiveOperateEnum.NORMAL.getNumber());
        positive.set("prepositivedateentry", DAY_400);
        // Saved before opening so the form loads the entry.
        new HRBaseServiceHelper("cadm_tenure").updateOne(tenure);
        FormView view = FormRunner.openForm("cadm_tenure", tenure.getPkValue());
        FormView head = view.getChildView("cadm_perbaseinfo");
        assertEquals("ann", Fixtures.label(head, "name"));
        // The head shows the position name with the "(岗位)" (post) suffix and "正式在任" (formally in
        // office) for this tenure.
        assertEquals("Director(岗位)", Fixtures.label(head, "position"));
        assertEquals("正式在任", Fixtures.label(head, "properiod"));

        view.click("appointinfo");
        assertEquals(tenure.getPkValue(), view.getChildView("cadm_appointinfo").getFormShowParameter().getCustomParam("tenure"));
        // The exped bill is saved after the form opened but before the properiod click, so the tab
        // finds it and passes its id as pkId.
        DynamicObject exped = Fixtures.save("cadm_expedbill", "tenure", tenure, "createtime", new Date());
        view.click("properiod");
        assertEquals(exped.getPkValue(), view.getChildView("cadm_expedrecord").getFormShowParameter().getCustomParam("pkId"));
        // The model shows the epoch as real start date.
        assertEquals(new Date(0L), view.getModel().getValue("realstartdate"));
        assertEquals(DAY_400, view.getModel().getValue("positivedate"));

        view.click("tenure");
        // updatemanage makes the manage fields editable; savemanage writes extenuredate to the
        // stored tenure.
        view.invokeOperation("updatemanage");
        view.getModel().setValue("extenuredate", DAY_400);
        view.invokeOperation("savemanage");
        assertEquals(DAY_400, Fixtures.load("cadm_tenure", tenure.getPkValue()).getDate("extenuredate"));

        view.invokeOperation("updateexam");
        view.getModel().setValue("assessresult", "good");
        // The attachment JSON goes into the page cache under "TampAttCache" plus the page id;
        // saveexam reads it from there and stores it as a tenureattachment.
        view.getPageCache().put("TampAttCache" + view.getPageId(),
                "{\"tenureattachment\":[{\"name\":\"report.pdf\",\"url\":\"/files/report.pdf\",\"size\":3}]}");
        view.invokeOperation("saveexam");
        assertEquals("good", Fixtures.load("cadm_tenure", tenure.getPkValue()).getString("assessresult"));
        assertEquals("report.pdf", AttachmentServiceHelper.getAttachments("cadm_tenure", tenure.getPkValue(),
                "tenureattachment").get(0).get("name"));
        // After saveexam, the updateexam button is visible again for further edits.
        assertTrue(view.isVisible("updateexam"));
    }

    /** Supervision rows are deleted after a confirm, and added and edited through their dialog. */
    @Test
    public void supervisionRowsAddAndDelete() {
        Fixtures.reset();
        DynamicObject tenure = Fixtures.tenure("ann", "30");
        DynamicObjectCollection rows = tenure.getDynamicObjectCollection("supervisoryentryentity");
        // Rows are stored oldest first; the page lists them the other way round.
        rows.addNew().set("recorddate", new Date(0L));
        rows.addNew().set("recorddate", DAY_400);
        new HRBaseServiceHelper("cadm_tenure").updateOne(tenure);
        FormView view = FormRunner.openForm("cadm_tenure", tenure.getPkValue());
        view.click("supvinfo");
        // newest first
        assertEquals(DAY_400, view.getModel().getValue("recorddate", 0));

        // Row 0 on the page is the DAY_400 row; the delete only happens once Yes answers the
        // confirm.
        view.getFormDataModel().setEntryCurrentRowIndex("supervisoryentryentity", 0);
        view.invokeOperation("deletesupv");
        view.answerConfirm(MessageBoxResult.Yes);
        DynamicObjectCollection stored = Fixtures.load("cadm_tenure", tenure.getPkValue())
                .getDynamicObjectCollection("supervisoryentryentity");
        assertEquals(1, stored.size());
        assertEquals(new Date(0L), stored.get(0).getDate("recorddate"));

        // The dialog opens with operation "add"; after btnok the 800-day row is newest and so
        // shows as row 0.
        view.invokeOperation("addsupv");
        FormView dialog = view.getChildView("cadm_supervisoryinfo");
        assertEquals("add", dialog.getFormShowParameter().getCustomParam("operation"));
        dialog.getModel().setValue("recorddate", new Date(86400000L * 800));
        dialog.click("btnok");
        assertEquals(new Date(86400000L * 800), view.getModel().getValue("recorddate", 0));
        // Row 0 is now the 800-day row; modifysupe reopens the dialog on it and btnok stores
        // DAY_400 in its place, so the row count stays at 2.
        view.getFormDataModel().setEntryCurrentRowIndex("supervisoryentryentity", 0);
        view.invokeOperation("modifysupe");
        dialog = view.getChildView("cadm_supervisoryinfo");
        dialog.getModel().setValue("recorddate", DAY_400);
        dialog.click("btnok");
        stored = Fixtures.load("cadm_tenure", tenure.getPkValue()).getDynamicObjectCollection("supervisoryentryentity");
        assertEquals(2, stored.size());
        assertEquals(DAY_400, stored.get(0).getDate("recorddate"));
    }

    /** Cancelling a changed extended date asks first; "exit directly" restores the stored date. */
    @Test
    public void cancelChangedManageDateAsksAndRestores() {
        Fixtures.reset();
        DynamicObject tenure = Fixtures.tenure("ann", "30");
        FormView view = FormRunner.openForm("cadm_tenure", tenure.getPkValue());
        view.click("tenure");
        view.invokeOperation("updatemanage");
        view.getModel().setValue("extenuredate", DAY_400);
        view.invokeOperation("cancelmanage");
        // The confirm names the changed field "调整任期计划结束日期" (adjust tenure plan end date).
        assertEquals("单据头变动字段：调整任期计划结束日期", view.getLastConfirm().getDetail());
        // Yes means exit directly: the field goes back to its stored null, is disabled again, and
        // nothing is saved.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(null, view.getModel().getValue("extenuredate"));
        assertFalse(view.isEnable("extenuredate"));
        assertEquals(null, Fixtures.load("cadm_tenure", tenure.getPkValue()).getDate("extenuredate"));
    }

    /** The tenure list clears the default of its org filter once and lists the tenures. */
    @Test
    public void tenureListClearsOrgFilterDefault() {
        Fixtures.reset();
        Fixtures.tenure("ann", "30");
        ListView list = FormRunner.openList("cadm_tenure");
        // The first filter column's default is cleared to an empty string, so the one tenure is
        // listed unfiltered.
        assertEquals("", list.getFilterColumns().get(0).getDefaultValue());
        assertEquals(1, list.getRows().size());
    }
}
