package kd.tdc.cadm.bussiness.initservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.common.init.InitOutParam;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/**
 * The init services as the host's init framework runs them: it hands in the imported
 * records ({@code data}) with their import row ids ({@code idmapping}), calls validate(), then save().
 */
public class InitServiceTest {

    private static final long DAY = 86400000L;

    /** Runs the service on imported records; a record's import row id is its id plus 10. */
    private static InitOutParam run(AbstractInitDomainDataService service, boolean save, DynamicObject... records) {
        Map<Long, Set<Long>> idMapping = new HashMap<>();
        for (DynamicObject record : records) {
            idMapping.put(record.getLong("id"), Collections.singleton(record.getLong("id") + 10));
        }
        Map<String, Object> info = new HashMap<>();
        info.put("data", new ArrayList<>(Arrays.asList(records)));
        info.put("idmapping", idMapping);
        service.init(new HashMap<>(), info);
        service.validate();
        if (save) {
            service.save();
        }
        return service.getInitOutParam();
    }

    private static List<DynamicObject> stored(String entity) {
        return InMemoryStore.query(entity, null, null);
    }

    /** A valid appointment result is saved as an active record on the position's source version. */
    @Test
    public void appointResultIsSavedOnSourceVersion() {
        Fixtures.reset();
        DynamicObject position = Fixtures.update("hbpm_positionhr",
                Fixtures.position("Chief", Fixtures.save("haos_adminorghr", "name", "Co")).getPkValue(), "sourcevid", 777L);
        DynamicObject record = Fixtures.row("tdcs_appointrecord", "id", 1L, "positiontype", "1", "position", position,
                "appointdate", new Date(0L), "prepositivedate", new Date(10 * DAY), "planenddate", new Date(100 * DAY));

        InitOutParam out = run(new AppointResultInitService(), true, record);
        assertTrue(out.getErrorMsgs().isEmpty());
        assertEquals(Collections.singletonMap(11L, "1"), out.getSuccessPks());
        DynamicObject saved = stored("tdcs_appointrecord").get(0);
        assertEquals(777L, saved.getLong("position_id"));
        assertEquals("1", saved.getString("bizstatus"));
        assertEquals(Fixtures.USER_ID, saved.getLong("creator_id"));
    }

    /** The record checks: a missing job, a non-manager position with dates out of order. */
    @Test
    public void appointResultErrorsPerRecord() {
        Fixtures.reset();
        DynamicObject clerk = Fixtures.save("hbpm_positionhr", "name", "Clerk",
                "positiontype", Fixtures.save("hbpm_positiontype", "ismanagetype", "0"));
        DynamicObject noJob = Fixtures.row("tdcs_appointrecord", "id", 1L, "positiontype", "2");
        DynamicObject late = Fixtures.row("tdcs_appointrecord", "id", 2L, "positiontype", "1", "position", clerk,
                "appointdate", new Date(50 * DAY), "prepositivedate", new Date(10 * DAY), "planenddate", new Date(100 * DAY));

        InitOutParam out = run(new AppointResultInitService(), false, noJob, late);
        assertEquals("\"职位编码\"不允许为空。", out.getErrorMsgs().get(11L));
        assertEquals("当前岗位非管理类岗位，请填入管理类岗位。\n\"任期计划开始日期\"必须小于\"预转正日期\"。", out.getErrorMsgs().get(12L));
        assertTrue(out.getSuccessPks().isEmpty());
    }

    /** An out-report with its return before its departure fails; a valid one is saved with its creator. */
    @Test
    public void outReportChecksDatesAndSaves() {
        Fixtures.reset();
        DynamicObject wrong = Fixtures.row("tdcs_outreprecord", "id", 1L, "outdecdate", new Date(5 * DAY), "returndecdate", new Date(DAY));
        assertEquals("\"申报外出日期\"不能晚于\"申报返回日期\"。",
                run(new CadreOutReportInitService(), false, wrong).getErrorMsgs().get(11L));

        DynamicObject valid = Fixtures.row("tdcs_outreprecord", "id", 2L, "outdecdate", new Date(DAY), "returndecdate", new Date(5 * DAY),
                "outrealdate", new Date(DAY), "returnrealdate", new Date(4 * DAY));
        InitOutParam out = run(new CadreOutReportInitService(), true, valid);
        assertEquals(Collections.singletonMap(12L, "2"), out.getSuccessPks());
        assertEquals(Fixtures.USER_ID, stored("tdcs_outreprecord").get(0).getLong("creator_id"));
    }

    /** Performance results are saved as initial data (source 10) with their creator. */
    @Test
    public void performanceResultIsSaved() {
        Fixtures.reset();
        run(new PerformanceResultInitService(), true, Fixtures.row("tdcs_performance", "id", 1L, "result", "A"));
        DynamicObject saved = stored("tdcs_performance").get(0);
        assertEquals("10", saved.getString("source"));
        assertEquals("A", saved.getString("result"));
        assertEquals(Fixtures.USER_ID, saved.getLong("creator_id"));
    }
}
