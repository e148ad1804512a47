/*
 * Tests judgeEnableUnSubmit, which answers whether a stored nomination bill may be unsubmitted as
 * (allowed, (bill number, reason)).
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class NominateBillDomainServiceTest {

    /** A fast nomination is never unsubmitted, whatever its status; a missing bill gives no bill number. */
    @Test
    public void fastOrMissingNominationsAreNotUnsubmitted() {
        InMemoryStore.clear();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_nominatebill");
        DynamicObject fast = helper.generateEmptyDynamicObject();
        fast.set("billno", "RM-F");
        // applytype "1" marks a fast nomination, which is expected to block unsubmitting whatever
        // nominatestatus "2" and appointstatus "1" would allow.
        fast.set("applytype", "1");
        fast.set("nominatestatus", "2");
        fast.set("appointstatus", "1");
        helper.saveOne(fast);
        NominateBillDomainService service = new NominateBillDomainService();

        Tuple<Boolean, Tuple<String, String>> answer = service.judgeEnableUnSubmit(fast.getLong("id"));
        assertFalse(answer.item1);
        assertEquals("RM-F", answer.item2.item1);
        assertEquals("快速提名单不能撤销", answer.item2.item2);

        // After the store was cleared, one past the only saved id is absent. A missing bill
        // answers false with a null detail tuple rather than throwing.
        Tuple<Boolean, Tuple<String, String>> missing = service.judgeEnableUnSubmit(fast.getLong("id") + 1);
        assertFalse(missing.item1);
        assertNull(missing.item2);
    }
}
