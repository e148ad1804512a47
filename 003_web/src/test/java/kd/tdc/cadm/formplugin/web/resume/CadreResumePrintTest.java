/*
 * Drives resume printing end to end against the fixture store, both from one opened resume form
 * and as a batch print from the list. setUp seeds one resume, grants the PRINT value on
 * cadm_resume to the test user and saves a print template for cadm_resume. print() picks that
 * template in the print dialog and follows through to the preview. printedFile reads the generated
 * file back through the preview's download URL. Each test checks either the printed text or the
 * refusal that stops printing before the dialog opens.
 */
package kd.tdc.cadm.formplugin.web.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Printing a resume from its form; batch printing from the list. */
public class CadreResumePrintTest {

    /**
     * Passed to Fixtures.grant in setUp, so every test here starts with it granted on cadm_resume.
     */
    private static final String PRINT = "4730fc9e000000ac";

    private DynamicObject resume;
    private DynamicObject template;

    @Before
    public void setUp() {
        // seedResume empties the fixture store first, so each test starts with only zhang's resume
        // plus the template saved below.
        resume = CadreResumeTest.seedResume("zhang");
        Fixtures.grant(Fixtures.USER_ID, "cadm_resume", PRINT);
        // The template's name is what the printed file's first line carries, as the "# Cadre
        // resume form" check in the form test shows.
        template = Fixtures.save("bos_print_meta", "number", "resume01", "name", "Cadre resume form", "formid", "cadm_resume");
    }

    /** Picks the template in the print dialog and confirms; returns the preview the opener shows. */
    private FormView print(FormView opener) {
        // This works for a form opener or a list opener. The dialog must already be open, meaning
        // formprint succeeded or the batch confirm page was answered; otherwise no dialog is found
        // here.
        FormView dialog = opener.getChildView("cadm_resumeprint");
        dialog.getModel().setValue("printmode", template);
        dialog.click("btnok");
        // The preview is looked up on the opener, not on the dialog, and only after the dialog has
        // closed on OK.
        assertTrue(dialog.isClosed());
        return opener.getChildView("bos_printpreview");
    }

    /** The text of the printed file behind a preview's download URL. */
    private static String printedFile(FormView preview) {
        // The src parameter must end with the download path carrying a task id and an attachment
        // id. Groups 1 and 2 feed getFilePath, so a changed URL format fails the assertTrue below
        // instead of reading some other file.
        Matcher url = Pattern.compile("/api/print/download\\.do\\?taskId=(\\w+)&attachId=(\\w+)$")
            .matcher((String) preview.getFormShowParameter().getCustomParam("src"));
        assertTrue(url.find());
        return new String(FileServiceFactory.getFile(BosPrintServiceHelper.getFilePath(url.group(1), url.group(2))),
            StandardCharsets.UTF_8);
    }

    @Test
    public void printFromTheFormPreviewsAFileWithTheResume() {
        ListView list = FormRunner.openList("cadm_resume");
        FormView view = list.openBill(resume.getPkValue());
        // Two more values are granted for this test only, the first being the one CadreResumeTest
        // uses as VIEW. They are granted before the work dialog's cover fills the work entry from
        // the person's post, ahead of printing.
        Fixtures.grant(Fixtures.USER_ID, "cadm_resume", "47150e89000000ac");
        Fixtures.grant(Fixtures.USER_ID, "cadm_resume", "4715a0df000000ac");
        view.invokeOperation("workgetnewdata");
        view.getChildView("cadm_resumework").invokeOperation("cover");
        view.getChildView("cadm_resumework").answerConfirm(MessageBoxResult.Yes);

        // formprint only validates and opens the print dialog; the file exists once print() has
        // confirmed the template.
        assertTrue(view.invokeOperation("formprint").isSuccess());
        String file = printedFile(print(view));

        assertTrue(file, file.startsWith("# Cadre resume form\n"));
        assertTrue(file, file.contains("workunit: Co\n"));
        // Printing also stamps businessupdatetime on the stored resume, which is read back here
        // through a fresh load.
        assertTrue(Fixtures.load("cadm_resume", resume.getPkValue()).getDate("businessupdatetime") != null);
    }

    @Test
    public void printFromTheFormRefusesAMalformedIdNumberWithoutOpeningTheDialog() {
        // "123" fails the ID-number format check. The refusal comes from formprint itself, so no
        // print dialog child is ever created.
        Fixtures.update("cadm_resume", resume.getPkValue(), "idnumber", "123");
        FormView view = FormRunner.openList("cadm_resume").openBill(resume.getPkValue());

        assertEquals("[\"公民身份证号\"格式有误，请重新填写。]", Fixtures.errors(view.invokeOperation("formprint")));
        assertNull(view.getChildView("cadm_resumeprint"));
    }

    @Test
    public void listPrintSkipsFailingRowsAfterTheConfirmPageAndPrintsTheRest() {
        DynamicObject wrong = CadreResumeTest.resumeOf("wang");
        Fixtures.update("cadm_resume", wrong.getPkValue(), "idnumber", "123");
        ListView list = FormRunner.openList("cadm_resume");
        // Wang's reason is read from index 1 of the confirm page data, matching the order in which
        // the two pks are selected below.
        assertEquals("poststatus asc,person.number asc", list.getLoadOrderBy());
        list.selectRows(resume.getPkValue(), wrong.getPkValue());

        // listprint returns null because the flow stops at the batch confirm page instead of
        // finishing the operation.
        assertNull(list.invokeOperation("listprint"));
        FormView confirm = list.getChildView("tdcs_batchconfirm");
        java.util.List<Map<String, Object>> rows = confirm.getFormShowParameter().getCustomParam("data");
        assertEquals("WANG: \"公民身份证号\"格式有误，请重新填写。", rows.get(1).get("cannotoperatereason"));
        // The key is spelled "iscofirm" as the confirm page expects it. Answering TRUE and closing
        // carries on with only the rows that passed.
        Map<String, Object> answer = new HashMap<>();
        answer.put("iscofirm", Boolean.TRUE);
        confirm.returnDataToParent(answer);
        confirm.close();

        // The print dialog receives the passing pks through its "id" parameter: one of the two
        // selected rows.
        assertEquals(1, ((java.util.List<?>) list.getChildView("cadm_resumeprint").getFormShowParameter().getCustomParam("id")).size());
        String file = printedFile(print(list));
        assertTrue(file, file.contains("person: zhang\n"));
        assertFalse(file, file.contains("wang"));
    }

    @Test
    public void listPrintTakesAtMostTenResumes() {
        // Eleven resumes, one past the limit of ten; the seeded zhang resume is not among the
        // selected rows.
        Object[] pks = new Object[11];
        for (int i = 0; i < pks.length; i++) {
            pks[i] = CadreResumeTest.resumeOf("p" + i).getPkValue();
        }
        ListView list = FormRunner.openList("cadm_resume");
        list.selectRows(pks);

        // Over the limit, listprint stops before both the confirm page and the print dialog and
        // only posts an error notification.
        assertNull(list.invokeOperation("listprint"));
        assertEquals("一次最多打印10份履历。", list.getErrorNotifications().get(0));
        assertNull(list.getChildView("tdcs_batchconfirm"));
        assertNull(list.getChildView("cadm_resumeprint"));
    }
}
