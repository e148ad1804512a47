/*
 * Checks the dismissal list: it shows only rows with applykind "2", with their dismissed post,
 * narrows the appointment-type filter, opens new and quick dismissal forms, and terminates
 * selected bills in a batch after a confirm dialog. dismissBill writes a bill and its own tenure
 * straight to the store, bypassing the form, so each test sets the status codes it needs. All
 * bills share the one position saved in setUp.
 */
package kd.tdc.cadm.formplugin.web.dismiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** The dismissal list. */
public class DismissBillListTest {

    /**
     * Shared post of every bill; its name "Director" is what the list shows.
     */
    private DynamicObject position;

    @Before
    public void setUp() {
        Fixtures.reset();
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Co", "number", "CO");
        position = Fixtures.position("Director", company);
    }

    private DynamicObject dismissBill(String billNo, String appointStatus, String nominateStatus) {
        DynamicObject tenure = Fixtures.save("cadm_tenure", "apositiontype", "1", "position", position);
        // applytype "0" is the value newdismiss opens with, so these rows look like ordinary
        // dismissals.
        return Fixtures.save("cadm_nominatebill", "billno", billNo, "applykind", "2", "applytype", "0",
            "appointstatus", appointStatus, "nominatestatus", nominateStatus, "dismisstenure", tenure, "dposition", position);
    }

    @Test
    public void showsOnlyDismissalsWithTheirDismissedPostAndOpensNewAndQuickDismissals() {
        dismissBill("MZ-1", "0", "0");
        // applykind "1" keeps this row out of the list, which is why one row is expected.
        Fixtures.save("cadm_nominatebill", "billno", "RM-1", "applykind", "1");

        ListView list = FormRunner.openList("cadm_dismissbill");
        assertEquals(1, list.getRows().size());
        assertEquals("Director", list.getCellValue(0, "dismissposition"));
        assertEquals("[(group.id = 1472620455524432896)]", list.filterF7Select("appointtype.id").getCustomQFilters().toString());

        // Quick dismissal opens a form with applytype "1"; new dismissal opens one with "0".
        list.invokeOperation("quickdismiss");
        FormView quick = list.getLastChildView();
        assertEquals("新增快速免职", quick.getFormShowParameter().getCaption());
        assertEquals("1", quick.getModel().getValue("applytype"));
        list.invokeOperation("newdismiss");
        assertEquals("0", list.getLastChildView().getModel().getValue("applytype"));
    }

    @Test
    public void batchTerminateSkipsDraftsAndTerminatesTheRestWithTheGivenReason() {
        DynamicObject running = dismissBill("MZ-1", "1", "2");
        DynamicObject draft = dismissBill("MZ-2", "0", "0");
        ListView list = FormRunner.openList("cadm_dismissbill");
        list.selectRows(running.getPkValue(), draft.getPkValue());

        // Terminate gives null because it shows a confirm dialog first; the answer returned on
        // close does the work.
        assertNull(list.invokeOperation("terminate"));
        FormView confirm = list.getLastChildView();
        Map<String, Object> answer = new HashMap<>();
        // The list reads the confirmation under "iscofirm" as spelled here; "details" becomes the
        // termination reason.
        answer.put("iscofirm", Boolean.TRUE);
        answer.put("details", "reorganised");
        confirm.returnDataToParent(answer);
        confirm.close();

        assertEquals("3", Fixtures.load("cadm_nominatebill", running.getPkValue()).getString("nominatestatus"));
        assertEquals("reorganised", Fixtures.load("cadm_nominatebill", running.getPkValue()).getString("terminationidea"));
        // The draft with both statuses "0" is skipped and left unchanged.
        assertEquals("0", Fixtures.load("cadm_nominatebill", draft.getPkValue()).getString("nominatestatus"));
    }
}
