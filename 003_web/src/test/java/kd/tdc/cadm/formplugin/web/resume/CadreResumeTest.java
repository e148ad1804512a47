/*
 * Exercises the cadre resume form against seeded data: what it shows on opening, how its fields
 * react to edits, the archive compare dialogs, and the save checks. seedResume and resumeOf build
 * a person with a company, a Director post and a stored resume. addRow writes entry rows straight
 * into storage before a form is opened, so each test sees them as loaded data. Tests open the form
 * with FormRunner, drive the model or its operations, and read back either the view or the stored
 * bill. The static helpers are reused by CadreResumePrintTest.
 */
package kd.tdc.cadm.formplugin.web.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.TextEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** The cadre resume screen; its save. */
public class CadreResumeTest {

    /**
     * Granted to the test user on cadm_resume in setUp for every test here; CadreResumePrintTest
     * grants the same value inside one test.
     */
    private static final String VIEW = "47150e89000000ac";

    /**
     * Maps each entry to the comma-separated fields that addRow blanks before applying a test's
     * values. Only the two keys below exist, so addRow on any other entry throws a
     * NullPointerException at split.
     */
    private static final Map<String, String> ENTRY_FIELDS = new HashMap<>();

    static {
        ENTRY_FIELDS.put("learnentryentity", "admissiondate,gradutiondate,gradutiondateshow,learntonowselect,graduation,"
            + "collegedeptmajor,learnreterence,learnchangevalue");
        ENTRY_FIELDS.put("workentryentity", "startdate,enddate,enddateshow,worktonowselect,unitname,workreterence,workchangevalue");
    }

    private DynamicObject resume;

    @Before
    public void setUp() {
        resume = seedResume("zhang");
        Fixtures.grant(Fixtures.USER_ID, "cadm_resume", VIEW);
    }

    /** A person with a primary post and a resume; entry rows are added by the tests. */
    static DynamicObject seedResume(String name) {
        // Empties the fixture store first. resumeOf on its own adds a further resume beside the
        // existing ones, which the print tests rely on for several people.
        Fixtures.reset();
        return resumeOf(name);
    }

    static DynamicObject resumeOf(String name) {
        // Each call saves its own company named "Co", so every seeded resume has workunit "Co"
        // even though the org rows differ.
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Co", "number", "CO");
        DynamicObject depEmp = Fixtures.employee(name, company, Fixtures.position("Director", company));
        // poststatus "10" is the same for every seeded resume, which leaves the list's second sort
        // key to order them.
        return Fixtures.save("cadm_resume", "person", depEmp.get("person"), "employee", depEmp.get("employee"),
            "depemp", depEmp, "workunit", "Co", "position", "Director", "poststatus", "10");
    }

    static Date date(String text) {
        try {
            // Parse failures become an IllegalStateException, so a typo in test data fails at once
            // and callers need no checked exception.
            return HRDateTimeUtils.parseDate(text, "yyyy-MM-dd");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a row with field/value pairs to an entry of a stored resume (its other fields empty, as stored). */
    static void addRow(DynamicObject bill, String entry, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_resume");
        DynamicObject stored = helper.loadSingle(bill.getPkValue());
        // seq is set after addNew, so it equals the new row count: 1 for the first row added, 2
        // for the second.
        DynamicObject row = stored.getDynamicObjectCollection(entry).addNew();
        row.set("seq", stored.getDynamicObjectCollection(entry).size());
        for (String field : ENTRY_FIELDS.get(entry).split(",")) {
            // Fields ending in "select" get FALSE and all others null, giving a row as stored with
            // nothing filled in. For example, in workentryentity, worktonowselect becomes FALSE
            // and enddateshow becomes null.
            row.set(field, field.endsWith("select") ? Boolean.FALSE : null);
        }
        // fieldValues is read as name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        // Saving straight through the helper skips the form's save operation. This is how the
        // out-of-order and duplicate rows of the refusal test get stored.
        helper.saveOne(stored);
    }

    @Test
    public void opensWithNameWorkNumberSuperiorLengthsAndToNowRows() {
        // Boss is linked to the resume's depemp as a superior with iscurrentversion and datastatus
        // "1"; the form fills the supername label with this person's name.
        DynamicObject boss = Fixtures.save("hrpi_person", "name", "Boss", "headsculpture", "boss.png");
        Fixtures.save("hrpi_empsuprel", "depemp", resume.get("depemp"), "superior", boss, "iscurrentversion", "1", "datastatus", "1");
        // A servicelen of 3.45 is shown below as "3.5年", one decimal place with 3.45 rounded up.
        // entservicelen is never set, and its text shows "-".
        Fixtures.update("cadm_resume", resume.getPkValue(), "servicelen", new BigDecimal("3.45"));
        // A graduation date of 2999-12-31 is the "to now" marker. On opening, the row shows
        // learntonowselect ticked and an empty, disabled gradutiondateshow.
        addRow(resume, "learnentryentity", "admissiondate", date("2000-09-01"), "gradutiondate", date("2999-12-31"));
        // An ordinary end date is copied unchanged into enddateshow on opening.
        addRow(resume, "workentryentity", "startdate", date("2004-07-01"), "enddate", date("2010-06-30"));

        FormView view = FormRunner.openForm("cadm_resume", resume.getPkValue());

        // The caption ends with the person's name, and workno reads "ZHANG" for the person seeded
        // as zhang.
        assertEquals("干部履历-zhang", view.getFormShowParameter().getCaption());
        assertEquals("ZHANG", view.getModel().getValue("workno"));
        assertEquals("Boss", Fixtures.label(view, "supername"));
        assertEquals("3.5年", view.getModel().getValue("servicelenstr"));
        assertEquals("-", view.getModel().getValue("entservicelenstr"));
        assertEquals(Boolean.TRUE, view.getModel().getValue("learntonowselect", 0));
        assertNull(view.getModel().getValue("gradutiondateshow", 0));
        assertFalse(view.isEnable("gradutiondateshow", 0));
        assertEquals(date("2010-06-30"), view.getModel().getValue("enddateshow", 0));
        assertFalse(view.isVisible("wifetip"));
        // The display values filled on opening leave the model unchanged as far as isDataChanged
        // reports.
        assertFalse(view.getFormDataModel().isDataChanged());
    }

    @Test
    public void spouseStatusIdNumberAndToNowEdits() {
        // Both statuses are saved with explicit ids. The spouse tip turns on for Single and off
        // for Married, as asserted below.
        DynamicObject single = Fixtures.save("hbss_marriagestatus", "id", 1010L, "name", "Single");
        DynamicObject married = Fixtures.save("hbss_marriagestatus", "id", 1020L, "name", "Married");
        Fixtures.update("cadm_resume", resume.getPkValue(), "marriagestatus", married, "repeatmarry", Boolean.FALSE, "sname", "Li");
        addRow(resume, "workentryentity", "startdate", date("2004-07-01"), "enddate", date("2010-06-30"));
        FormView view = FormRunner.openForm("cadm_resume", resume.getPkValue());
        assertFalse(view.isVisible("wifetip"));

        // Single shows the spouse tip and keeps the spouse fields; back to married restores what was cleared.
        view.getModel().setValue("marriagestatus", single);
        assertTrue(view.isVisible("wifetip"));
        // Clearing sname while Single and then choosing Married again brings "Li" back, so the
        // value cleared under Single is restored rather than lost.
        view.getModel().setValue("sname", null);
        view.getModel().setValue("marriagestatus", married);
        assertEquals("Li", view.getModel().getValue("sname"));
        assertFalse(view.isVisible("wifetip"));

        // This value fails the ID-number format check. The error is raised by the edit itself,
        // without any save.
        view.getModel().setValue("idnumber", "11010519491231002Y");
        assertEquals("[\"公民身份证号\"格式有误，请重新填写。]", view.getErrorNotifications().toString());

        // "To now" stores the 2999-12-31 marker and locks the shown date; unticking brings the date back.
        view.getModel().setValue("worktonowselect", Boolean.TRUE, 0);
        // Ticking "to now" writes the marker into enddate and empties and locks the shown date.
        // Unticking restores both enddate and enddateshow to 2010-06-30, so the original end date
        // survives the round trip.
        assertEquals(date("2999-12-31"), view.getModel().getValue("enddate", 0));
        assertNull(view.getModel().getValue("enddateshow", 0));
        assertFalse(view.isEnable("enddateshow", 0));
        view.getModel().setValue("worktonowselect", Boolean.FALSE, 0);
        assertEquals(date("2010-06-30"), view.getModel().getValue("enddate", 0));
        assertEquals(date("2010-06-30"), view.getModel().getValue("enddateshow", 0));
    }

    @Test
    public void deletingFilledRowsAsksFirstAndEmptyRowsGoAtOnce() {
        addRow(resume, "learnentryentity", "collegedeptmajor", "Uni");
        FormView view = FormRunner.openForm("cadm_resume", resume.getPkValue());

        // The freshly created row holds no data, so delete removes it without a prompt and the
        // count drops from 2 to 1.
        view.getModel().createNewEntryRow("learnentryentity");
        view.invokeOperation("learnentryentitydelete");
        assertEquals(1, view.getModel().getEntryRowCount("learnentryentity"));

        // Row 0 holds "Uni", so deleting it asks first, and the row only goes once the confirm is
        // answered Yes.
        view.getFormDataModel().setEntryCurrentRowIndex("learnentryentity", 0);
        view.invokeOperation("learnentryentitydelete");
        assertEquals(1, view.getModel().getEntryRowCount("learnentryentity"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(0, view.getModel().getEntryRowCount("learnentryentity"));
    }

    @Test
    public void tipShowsTheArchiveValueAndUsingItOverwritesTheField() {
        // The tip text is built from the archive in order: awardtime 2015-06-20 becomes
        // "2015年06月", then the unit "Ministry", then the title "Engineer" followed directly by the
        // level " (senior)". The level's leading space gives "Engineer (senior)".
        Fixtures.save("hrpi_perprotitle", "person", resume.get("person"), "professional", Fixtures.save("hbss_protitle", "name", "Engineer"),
            "prolevel", Fixtures.save("hbss_prolevel", "name", " (senior)"), "unit", "Ministry", "awardtime", date("2015-06-20"), "ishigh", Boolean.TRUE);
        FormView view = FormRunner.openForm("cadm_resume", resume.getPkValue());

        ((TextEdit) view.getControl("dutytitle")).showTips();
        FormView tip = view.getChildView("cadm_resumetips");
        assertEquals("人员档案当前值：2015年06月经Ministry认定为Engineer (senior)", Fixtures.label(tip, "newdata"));
        tip.click("btnok");
        view.answerConfirm(MessageBoxResult.Yes);

        assertEquals("2015年06月经Ministry认定为Engineer (senior)", view.getModel().getValue("dutytitle"));
    }

    @Test
    public void learningDialogShowsBothSidesAndCoverOverwritesTheEntryWithTheArchive() {
        // Granted before the learning dialog is used, as in the work-dialog test and the form
        // print test.
        Fixtures.grant(Fixtures.USER_ID, "cadm_resume", "4715a0df000000ac");
        addRow(resume, "learnentryentity", "collegedeptmajor", "Old Uni", "admissiondate", date("1999-09-01"));
        // The archive parts are joined without separators, so the leading spaces of " CS" and "
        // Maths" give "PKU CS Maths".
        Fixtures.save("hrpi_pereduexp", "person", resume.get("person"), "graduateschool", Fixtures.save("hbss_graduateschool", "name", "PKU"),
            "collegedepartment", " CS", "major", " Maths", "admissiondate", date("2000-09-01"), "gradutiondate", date("2004-06-30"));
        FormView view = FormRunner.openForm("cadm_resume", resume.getPkValue());

        view.invokeOperation("learngetnewdata");
        FormView dialog = view.getChildView("cadm_resumelearn");
        // The dialog shows, per row, the resume's own value in collegedeptmajor ("Old Uni") beside
        // the archive text in collegedeptmajornew.
        assertEquals("Old Uni", dialog.getModel().getValue("collegedeptmajor", 0));
        assertEquals("PKU CS Maths", dialog.getModel().getValue("collegedeptmajornew", 0));
        dialog.invokeOperation("cover");
        dialog.answerConfirm(MessageBoxResult.Yes);

        // Cover replaces the entry instead of appending to it, so the "Old Uni" row is gone and
        // one row is left. That row's graduation date is both shown and recorded in
        // learnchangevalue as the text "2004-06-30".
        DynamicObject row = view.getModel().getEntryEntity("learnentryentity").get(0);
        assertEquals(1, view.getModel().getEntryRowCount("learnentryentity"));
        assertEquals("PKU CS Maths", row.getString("collegedeptmajor"));
        assertEquals(date("2004-06-30"), row.getDate("gradutiondateshow"));
        assertEquals("2004-06-30", row.getString("learnchangevalue"));
    }

    @Test
    public void workDialogCoverPutsEarlierJobsBeforeThePostsOfThePerson() {
        Fixtures.grant(Fixtures.USER_ID, "cadm_resume", "4715a0df000000ac");
        addRow(resume, "workentryentity", "unitname", "Old", "startdate", date("2001-01-01"));
        // Two earlier jobs from the archive, saved out of order: Bolt (starting 1998) begins
        // before Acme (starting 1999).
        Fixtures.save("hrpi_preworkexp", "person", resume.get("person"), "unitname", "Acme", "duty", " clerk",
            "startdate", date("1999-07-01"), "enddate", date("2003-12-31"));
        Fixtures.save("hrpi_preworkexp", "person", resume.get("person"), "unitname", "Bolt", "duty", " fitter",
            "startdate", date("1998-07-01"), "enddate", date("1999-06-30"));
        FormView view = FormRunner.openForm("cadm_resume", resume.getPkValue());

        view.invokeOperation("workgetnewdata");
        FormView dialog = view.getChildView("cadm_resumework");
        dialog.invokeOperation("cover");
        dialog.answerConfirm(MessageBoxResult.Yes);

        List<String> rows = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("workentryentity")) {
            rows.add(row.getString("unitname") + " " + row.getString("workchangevalue"));
        }
        // Cover drops the "Old" row and lists archive jobs by start date, Bolt before Acme. Each
        // appears as unit plus duty, with its end date as change text. The person's post follows
        // as "Co" joined to "Director", with change value 2100-01-01.
        assertEquals("[Bolt fitter 1999-06-30, Acme clerk 2003-12-31, CoDirector 2100-01-01]", rows.toString());
    }

    @Test
    public void saveMarksTheResumeUserSavedWithChangeTexts() {
        addRow(resume, "learnentryentity", "admissiondate", date("2000-09-01"), "gradutiondate", date("2999-12-31"));
        addRow(resume, "workentryentity", "startdate", date("2004-07-01"), "enddate", date("2010-06-30"));
        FormView view = FormRunner.openForm("cadm_resume", resume.getPkValue());
        // The edited shown end date of the work row has to reach the stored enddate through save.
        view.getModel().setValue("enddateshow", date("2011-06-30"), 0);

        assertTrue(view.invokeOperation("save").isSuccess());

        DynamicObject stored = Fixtures.load("cadm_resume", resume.getPkValue());
        // Save flags the stored resume as usersaved and records the test user as modifier.
        assertTrue(stored.getBoolean("usersaved"));
        assertEquals(Fixtures.USER_ID, stored.getLong("modifier"));
        // The 2999-12-31 graduation marker is stored with learnchangevalue "至今" rather than a date
        // text. The work row gets the edited date 2011-06-30 in both enddate and workchangevalue.
        assertEquals("至今", stored.getDynamicObjectCollection("learnentryentity").get(0).getString("learnchangevalue"));
        assertEquals(date("2011-06-30"), stored.getDynamicObjectCollection("workentryentity").get(0).getDate("enddate"));
        assertEquals("2011-06-30", stored.getDynamicObjectCollection("workentryentity").get(0).getString("workchangevalue"));
    }

    @Test
    public void saveRefusesDatesOutOfOrderDuplicateRowsAndASpouseBornAfterStartingWork() {
        // The spouse was born 1990-05-01 but started work 1989-01-01, which the spouse check
        // refuses.
        Fixtures.update("cadm_resume", resume.getPkValue(), "marriagestatus", Fixtures.save("hbss_marriagestatus", "id", 1020L, "name", "Married"),
            "sbirthday", date("1990-05-01"), "sjoinworktime", date("1989-01-01"));
        // Admission 2004-09-01 is after graduation 2004-06-30; this is refused as row 1 of the
        // learning entry.
        addRow(resume, "learnentryentity", "admissiondate", date("2004-09-01"), "gradutiondate", date("2004-06-30"));
        // The two work rows share unitname "Co" and differ only in start date (2004-07-01 and
        // 2004-07-15), yet they are reported as duplicate rows.
        addRow(resume, "workentryentity", "startdate", date("2004-07-01"), "unitname", "Co");
        addRow(resume, "workentryentity", "startdate", date("2004-07-15"), "unitname", "Co");

        // Saving through OperationServiceHelper, not the form, runs the save operation on the
        // stored bill. All three errors come back together in one result, in the order learning,
        // work, spouse.
        OperationResult result = OperationServiceHelper.executeOperate("save", "cadm_resume",
            new Object[] {resume.getPkValue()}, null);

        assertFalse(result.isSuccess());
        assertEquals("[\"学习简历-第1行，入学年月不能晚于毕业年月\"。, \"工作经历\"存在重复添加的数据行，请先删除后再执行保存。, "
            + "\"配偶信息出生日期不能晚于参加工作时间\"。]", Fixtures.errors(result));
        // A refused save leaves usersaved false in storage.
        assertFalse(Fixtures.load("cadm_resume", resume.getPkValue()).getBoolean("usersaved"));
    }
}
