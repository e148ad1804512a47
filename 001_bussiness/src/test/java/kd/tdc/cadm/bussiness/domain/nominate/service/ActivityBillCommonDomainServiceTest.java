/*
 * Checks setActivityBillHandler on an unsaved cadm_publicity bill: each non-empty id list replaces
 * the handlers, and an empty one changes nothing. getActivityHandlerIds reads the result back.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ActivityBillCommonDomainServiceTest {

    /** Handlers given to an activity bill replace its handlers; none given keeps them. */
    @Test
    public void handlersAreReplacedAndKeptWhenNoneGiven() {
        DynamicObject bill = new HRBaseServiceHelper("cadm_publicity").generateEmptyDynamicObject();
        ActivityBillCommonDomainService service = new ActivityBillCommonDomainService();
        service.setActivityBillHandler(bill, Collections.singletonList(1L));
        service.setActivityBillHandler(bill, Arrays.asList(2L, 3L));
        // The empty call comes last, so the expected [2, 3] shows it kept the earlier list.
        service.setActivityBillHandler(bill, Collections.emptyList());

        assertEquals(Arrays.asList(2L, 3L), service.getActivityHandlerIds(bill, "handler"));
        // A null bill reads as an empty list rather than throwing.
        assertEquals(Collections.emptyList(), service.getActivityHandlerIds(null, "handler"));
    }
}
