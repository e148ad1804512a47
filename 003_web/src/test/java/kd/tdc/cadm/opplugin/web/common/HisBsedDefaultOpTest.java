package kd.tdc.cadm.opplugin.web.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** J73: an exam plan changed without audit takes effect today. */
public class HisBsedDefaultOpTest {

    @Test
    public void changeWithoutAuditStartsToday() {
        Fixtures.reset();
        DynamicObject plan = Fixtures.save("cadm_examplan", "name", "Plan", "bsed", new Date(0L), "iscurrentversion", "1");

        assertTrue(OperationServiceHelper.executeOperate("confirmchangenoaudit", "cadm_examplan",
                new Object[] {plan.getPkValue()}, OperateOption.create()).isSuccess());
        assertEquals(HRDateTimeUtils.truncateDate(new Date()), Fixtures.load("cadm_examplan", plan.getPkValue()).getDate("bsed"));
    }
}
