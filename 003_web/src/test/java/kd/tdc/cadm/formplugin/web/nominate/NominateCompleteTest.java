/*
 * Drives a submitted nomination through the workflow's complete operation and checks the records
 * it leaves. The seeded bill's publicity activity is triggered first. That publicity row is then
 * given pubstatus 60, a batch number and a print template as its file. Only then does complete run
 * on the nomination. The assertions follow the result outward: the bill's appointment fields, the
 * appointment record, the relational config, the change row, one cadm_rmwc message, and an
 * attachment on the publicity bill whose stored file is non-empty.
 */
package kd.tdc.cadm.formplugin.web.nominate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Complete: the workflow end of a nomination. */
public class NominateCompleteTest {

    @Test
    public void completeRecordsTheAppointmentAndBindsThePublicityNotice() {
        NominateSeed seed = new NominateSeed();
        // The key comes from the view after save and submit, so trigger and complete both act on
        // the stored bill.
        Object pk = seed.submittedBill().getModel().getDataEntity().getPkValue();
        NominateSeed.trigger(pk, "cadm_publicity");
        DynamicObject template = Fixtures.template("PUBTPL");
        // The publicity row is found through its nominatebill link, so it can only be read after
        // the trigger; get(0) fails if the trigger made none.
        DynamicObject publicity = Fixtures.update("cadm_publicity", Fixtures.rows("cadm_publicity", "nominatebill", pk).get(0).getPkValue(),
                "pubstatus", "60", "pubbatchnum", "PB001", "pubfile", template);

        // Runs complete as a service call with no option object, without going through the bill
        // screen.
        OperationResult result = OperationServiceHelper.executeOperate("complete", "cadm_nominatebill", new Object[]{pk}, null);
        assertTrue(result.isSuccess());

        DynamicObject bill = Fixtures.load("cadm_nominatebill", pk);
        assertEquals("2", bill.getString("appointstatus"));
        assertNotNull(bill.getDate("appointfinishedtime"));
        // The bill and the appointment record are compared with the director's sourcevid, while
        // the relational config below is compared with its boid.
        assertEquals(seed.director.getLong("sourcevid"), bill.getLong("aposition.id"));
        DynamicObject record = InMemoryStore.query("tdcs_appointrecord", null, null).get(0);
        assertEquals("1", record.getString("bizstatus"));
        assertEquals(seed.director.getLong("sourcevid"), record.getLong("position"));
        DynamicObject config = InMemoryStore.query("tdcs_relational", null, null).get(0);
        assertEquals(seed.director.getLong("boid"), config.getLong("position"));
        DynamicObject change = InMemoryStore.query("hrpi_appointremoverel", null, null).get(0);
        assertEquals("insert", change.getString("datatype"));
        // Only messages on template cadm_rmwc are counted, so messages on other templates do not
        // change the expected 1.
        assertEquals(1, InMemoryStore.count("wf_msg_message", new QFilter[]{new QFilter("templatenumber", "=", "cadm_rmwc")}));
        DynamicObject notice = InMemoryStore.query("bos_attachment", null, null).get(0);
        assertEquals("cadm_publicity", notice.getString("entitynum"));
        assertEquals(String.valueOf(publicity.getPkValue()), notice.getString("pkid"));
        assertEquals("attachmentpanel", notice.getString("attkey"));
        // Only the Notice- prefix of the attachment name is fixed by the test.
        assertTrue(notice.getString("name").startsWith("Notice-"));
        // Reads the file back through the file service by the attachment url; a length above zero
        // shows content was written, not only a row.
        assertTrue(FileServiceFactory.getFile(notice.getString("url")).length > 0);
    }
}
