/*
 * Exercises the nomination list from three sides: which rows it shows, how batch deletion decides
 * for each bill, and the file the export downloads. Each test builds fresh data through
 * NominateSeed, then opens the list with FormRunner and acts on selected primary keys. Deletion is
 * checked twice. Once it runs as a service call with a pre-run option, and once through the list
 * and its confirm window. Its outcomes are read back from InMemoryStore.
 */
package kd.tdc.cadm.formplugin.web.nominate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Nominate list, batch delete, export. */
public class NominateListTest {

    @Test
    public void listShowsAppointmentsWithDismissedPostAndOpensQuickNew() {
        NominateSeed seed = new NominateSeed();
        // The tenure ties Alice to the clerk post so the appointment bill below can point
        // dismisstenure at it.
        DynamicObject tenure = Fixtures.save("cadm_tenure", "employee", seed.depEmp.get("employee"),
                "position", seed.clerk, "apositiontype", "1", "tenurestatus", "30");
        DynamicObject appointment = Fixtures.save("cadm_nominatebill", "applykind", "1", "billno", "N1",
                "dismisstenure", tenure, "dposition", seed.clerk);
        // A bill with applykind 2 is saved only to be left out: the list must show one row, the
        // applykind 1 bill.
        Fixtures.save("cadm_nominatebill", "applykind", "2", "billno", "D1");

        ListView list = FormRunner.openList("cadm_nominatebill");
        // One row proves the applykind 2 bill is filtered out, and the key check proves the
        // remaining row is the appointment.
        assertEquals(1, list.getRows().size());
        assertEquals(appointment.getPkValue(), list.getRows().get(0).getPkValue());
        // The dismissposition column shows Clerk, the position saved as dposition on the
        // appointment bill.
        assertEquals("Clerk", list.getCellValue(0, "dismissposition"));

        // tblquicknew opens a child bill preset with applytype 1, the quick-appointment caption
        // and fastlabel shown.
        list.invokeOperation("tblquicknew");
        FormView bill = list.getChildView("cadm_nominatebill");
        assertEquals("1", bill.getModel().getValue("applytype"));
        assertEquals("新增快速任命", bill.getFormShowParameter().getCaption());
        assertTrue(bill.isVisible("fastlabel"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listDeleteRemovesTheSelectedBillsOnlyAfterThePreRun() {
        NominateSeed seed = new NominateSeed();
        FormView draft = seed.newBill();
        draft.invokeOperation("save");
        Object pk = draft.getModel().getDataEntity().getPkValue();

        // With isopcancel set to 1, listdelete reports failure and the saved draft stays in the
        // store.
        OperateOption preRun = OperateOption.create();
        preRun.setVariableValue("isopcancel", "1");
        OperationResult result = OperationServiceHelper.executeOperate("listdelete", "cadm_nominatebill", new Object[]{pk}, preRun);
        assertFalse(result.isSuccess());
        assertTrue(InMemoryStore.exists("cadm_nominatebill", pk));

        // A second bill is submitted and then terminated through its reason dialog, so the store
        // holds one draft and one terminated bill.
        FormView ended = seed.submittedBill();
        ended.invokeOperation("terminate");
        FormView reason = ended.getChildView("cadm_termination");
        reason.returnDataToParent(Collections.singletonMap("terminatereason", "post withdrawn"));
        reason.close();
        Object terminated = NominateSeed.bill(ended).getPkValue();
        ListView list = FormRunner.openList("cadm_nominatebill");
        list.selectRows(terminated);
        list.invokeOperation("listdelete");
        // Deleting only the terminated bill opens no batch-confirm window and leaves the bill
        // stored.
        assertNull(list.getChildView("tdcs_batchconfirm"));
        assertTrue(InMemoryStore.exists("cadm_nominatebill", terminated));

        list.selectRows(pk, terminated);
        list.invokeOperation("listdelete");
        FormView confirm = list.getChildView("tdcs_batchconfirm");
        // The confirm window receives one map per selected bill; index 1 follows the selection
        // order, so it is the terminated bill, marked not operable with its reason.
        Map<String, Object> refused = ((List<Map<String, Object>>) confirm.getFormShowParameter().getCustomParam("data")).get(1);
        assertEquals("否 只能删除暂存状态的单据。", refused.get("isoperable") + " " + refused.get("cannotoperatereason"));
        // Confirming with iscofirm true deletes the draft, while the refused terminated bill
        // stays.
        confirm.returnDataToParent(Collections.singletonMap("iscofirm", Boolean.TRUE));
        confirm.close();
        assertFalse(InMemoryStore.exists("cadm_nominatebill", pk));
        assertTrue(InMemoryStore.exists("cadm_nominatebill", terminated));
    }

    @Test
    public void exportWritesTheSelectedBillsToADownloadedFile() throws Exception {
        NominateSeed seed = new NominateSeed();
        DynamicObject bill = NominateSeed.bill(seed.submittedBill());

        ListView list = FormRunner.openList("cadm_nominatebill");
        list.selectRows(bill.getPkValue());
        list.invokeOperation("exportappoint");
        String url = list.getDownloads().get(0);
        // The download url carries the URL-encoded file path after path=; adding 5 skips exactly
        // those five characters before decoding.
        String path = URLDecoder.decode(url.substring(url.indexOf("path=") + 5), "UTF-8");
        String csv = new String(FileServiceFactory.getFile(path), StandardCharsets.UTF_8);
        // The exported row is matched as quoted CSV fields in order: bill number, alice, ALICE,
        // Director, an empty field, then two status captions.
        assertTrue(csv.contains("\"" + bill.getString("billno") + "\",\"alice\",\"ALICE\",\"Director\",\"\",\"任免流程中\",\"已提交\""));
    }
}
