/*
 * Tests drive two scheduled tasks and one tenure service path against the in-memory store that
 * Fixtures fills: tenure initialisation, continue-appointment generation, and the direct-effect
 * step behind the licence check. Each test begins with Fixtures.reset, so it sees only the rows it
 * seeds itself. continueBill seeds one bob tenure with status "30" and a nominate bill whose
 * appointment and dismissal are both due and both point at that tenure. The last two tests share
 * that seed.
 */
package kd.tdc.cadm.formplugin.web.task.tenure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

public class TenureTaskTest {

    /** Tenures from the talent pool's current management posts (a post on probation: in probation; one with an appointment record: its bill), once only. */
    @Test
    public void tenureInitBuildsTenuresOnce() {
        // The returned org row becomes the expected tenure org, through the hrcs_orgbu row that
        // maps the position's admin org to it as business unit.
        DynamicObject org = Fixtures.reset();
        // The tenureinit parameter starts false; the task sets it to true, which makes the second
        // run at the end throw.
        Fixtures.save("tdcs_sysparam", "appid", "cadm", "paramkey", "tenureinit", "paramvalue", false);
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Co", "number", "CO");
        DynamicObject position = Fixtures.position("Director", company);
        DynamicObject depEmp = Fixtures.employee("ann", company, position);
        // Probation ends 30 days from now (30 × 86400000 ms); the expected prepositivedate is one
        // day later.
        Date endProbation = new Date(System.currentTimeMillis() + 30 * 86400000L);
        // Only ann exists at this point, so the first relation row is hers; it is marked as in
        // probation.
        DynamicObject rel = Fixtures.update("hrpi_empposorgrel", Fixtures.rows("hrpi_empposorgrel").get(0).getPkValue(),
                "isexistprobation", true, "endprobation", endProbation);
        Fixtures.save("tlmg_talentfile", "employee", depEmp.get("employee"), "datastatus", "1", "iscurrentversion", "1");
        Fixtures.save("hrcs_orgbu", "adminorg", position.get("adminorg"), "hrbu", org.getLong("id"));
        // ispull false leaves the relation unpulled; after the run it must read "1".
        DynamicObject relational = Fixtures.save("tdcs_relational", "empposrel", rel, "ispull", false);
        // bob has no probation, so his tenure must come from the appointment record whose
        // appointid is the nominate bill's id.
        DynamicObject bob = Fixtures.employee("bob", company, position);
        Fixtures.save("tlmg_talentfile", "employee", bob.get("employee"), "datastatus", "1", "iscurrentversion", "1");
        DynamicObject bill = Fixtures.save("cadm_nominatebill", "person", bob.get("person"));
        Fixtures.save("tdcs_appointrecord", "employee", bob.get("employee"), "bizstatus", "1", "positiontype", "1",
                "position", position, "appointid", bill.getLong("id"));

        new TenureInitTask().execute(RequestContext.get(), Collections.emptyMap());

        java.util.List<DynamicObject> tenures = InMemoryStore.query("cadm_tenure", null, null);
        // Two tenures, ann's from probation and bob's from the appointment record; get(0) and
        // get(1) rely on ann's row coming back first.
        assertEquals(2, tenures.size());
        assertEquals(depEmp.getLong("id"), tenures.get(0).getLong("depemp.id"));
        assertEquals(bill.getLong("id"), tenures.get(1).getLong("appoint.id"));
        assertEquals("10", tenures.get(0).getString("tenurestatus"));
        // Worked out as endProbation plus 86400000 ms, the day after probation ends.
        assertEquals(new Date(endProbation.getTime() + 86400000L), tenures.get(0).getDate("prepositivedate"));
        assertEquals(org.getLong("id"), tenures.get(0).getLong("org.id"));
        // the tenure page and the probation list read these references' names
        DynamicObject t = tenures.get(0);
        // The joined names show that both admin org fields carry the position's department and org
        // carries the business unit's name.
        assertEquals("ann/Co/Director Dept/Director Dept/Director/Head Office", String.join("/", t.getString("person.name"),
                t.getString("company.name"), t.getString("adminorg.name"), t.getString("affiliateadminorg.name"),
                t.getString("position.name"), t.getString("org.name")));
        assertEquals("1", Fixtures.load("tdcs_relational", relational.getPkValue()).getString("ispull"));
        assertEquals(Boolean.TRUE, ExternalService.getSystemParam("cadm", "tenureinit"));
        // The rerun must throw KDException with "the tenure initialisation task has already run;
        // repeating it is not allowed"; fail() raises an AssertionError, which the catch does not
        // swallow.
        try {
            new TenureInitTask().execute(RequestContext.get(), Collections.emptyMap());
            fail();
        } catch (KDException e) {
            assertEquals("已执行过任期初始化任务，不允许重复执行。", e.getMessage());
        }
    }

    /** A continue-appointment bill (appointment and dismissal both due) of a person on an old tenure. */
    private static DynamicObject continueBill() {
        DynamicObject oldTenure = Fixtures.tenure("bob", "30");
        // Saved with an explicit id so the bill's appointtype refers to exactly that row.
        DynamicObject appointType = Fixtures.save("hbss_appointtype", "id", 1472625044948646912L, "name", "Continue");
        // One day ago, so both appointdate and appointenddate are due when the task runs.
        Date past = new Date(System.currentTimeMillis() - 86400000L);
        // atenure and dismisstenure are the same old tenure, so one bill both ends it and seeds
        // the new one.
        return Fixtures.save("cadm_nominatebill", "appointtype", appointType, "appointstatus", "2",
                "appointeffectstatus", "0", "dismisseffectstatus", "0", "appointdate", past, "appointenddate", past,
                "prepositivedate", Fixtures.FAR_FUTURE, "planenddate", Fixtures.FAR_FUTURE, "isprimappoint", "1",
                "person", oldTenure.get("person"), "employee", oldTenure.get("employee"), "aposition", oldTenure.get("position"),
                "atenure", oldTenure, "dismisstenure", oldTenure);
    }

    /** Nobody is licensed, so only the dismissal takes effect and the task then fails with the refusal. */
    @Test
    public void continueTaskEndsOldTenureThenFailsOnLicence() {
        Fixtures.reset();
        DynamicObject bill = continueBill();
        try {
            new GenerateInvalidTenureContinueTask().execute(RequestContext.get(), Collections.emptyMap());
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("licence"));
        }
        DynamicObject stored = Fixtures.load("cadm_nominatebill", bill.getPkValue());
        // Dismissal has taken effect ("1") but appointment stays "0", because the licence refusal
        // came in between.
        assertEquals("1", stored.getString("dismisseffectstatus"));
        assertEquals("0", stored.getString("appointeffectstatus"));
        DynamicObject oldTenure = Fixtures.load("cadm_tenure", bill.getLong("dismisstenure.id"));
        // The old tenure moves from "30" to "40" and takes the bill's appointenddate as its real
        // end date.
        assertEquals("40", oldTenure.getString("tenurestatus"));
        assertEquals(bill.getDate("appointenddate"), oldTenure.getDate("realenddate"));
        // Still one tenure row: no new tenure was stored before the failure.
        assertEquals(1, InMemoryStore.count("cadm_tenure", null));
    }

    /** Behind the licence check: the appointment side makes a new probation tenure from atenure. */
    @Test
    public void directEffectiveTenureCopiesTheAppointedTenure() {
        Fixtures.reset();
        DynamicObject bill = continueBill();
        // Calling the services directly skips the task and its licence check.
        NominateApplicationService nominates = ServiceFactory.getService(NominateApplicationService.class);
        TenureApplicationService tenures = ServiceFactory.getService(TenureApplicationService.class);
        // The field list names what directEffectiveTenure reads from the bill; only one bill is
        // waiting, so index 0 is it.
        DynamicObject waiting = nominates.getAllWaitEffectBills("id,appointeffectstatus,appointdate,appointtype,person,"
                + "employee,aposition,atenure,prepositivedate,planenddate,isprimappoint,cadrecat")[0];
        // The tenure is built unsaved, stored with batchSave, and only then is the bill marked
        // effective, which reproduces the task's appointment step.
        DynamicObject tenure = tenures.directEffectiveTenure(waiting);
        tenures.batchSave(new DynamicObject[]{tenure});
        waiting.set("appointeffectstatus", "1");
        nominates.updateData(new DynamicObject[]{waiting});

        DynamicObject saved = Fixtures.load("cadm_tenure", tenure.getPkValue());
        // A fresh row is created rather than atenure being reused.
        assertTrue(saved.getLong("id") != bill.getLong("atenure.id"));
        assertEquals("10", saved.getString("tenurestatus"));
        assertEquals("10", saved.getString("positivestatus"));
        assertEquals(bill.getLong("id"), saved.getLong("appoint.id"));
        assertEquals(bill.getLong("aposition.id"), saved.getLong("position.id"));
        assertEquals(bill.getLong("employee.id"), saved.getLong("employee.id"));
        assertEquals("1", Fixtures.load("cadm_nominatebill", bill.getPkValue()).getString("appointeffectstatus"));
    }
}
