/*
 * Starts an examination from the examine list: a bill of the same nomination whose examinestatus
 * is "10" stays out of the list, the post column bound to nominatebill.dposition.name shows the
 * name of the job set as djob, and starting needs exactly one selected row. After one row is
 * selected and arranged, the bill's examinestatus becomes "30" and a cooperate task with
 * coopstatus "0" exists.
 */
package kd.tdc.cadm.formplugin.web.examine;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.mvc.list.ListView;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

import org.junit.Test;

/** The examine list. */
public class ExamineBillListTest {

    @Test
    public void startExaminationFromList() {
        ExamineSeed s = ExamineSeed.create();
        DynamicObject nominate = Fixtures.update("cadm_nominatebill", s.nominate.getPkValue(),
                "djob", Fixtures.save("hbjm_jobhr", "name", "Chief Engineer"));
        // a bill of the same nomination not triggered yet stays out of the list
        Fixtures.handledBill("cadm_examinebill", nominate, "examinestatus", "10");

        ListView list = FormRunner.openList("cadm_examinebill");
        assertEquals(1, list.getRows().size());
        assertEquals("Chief Engineer", list.packageData(0, "nominatebill.dposition.name"));
        // With no row selected, starting gives only a tip that a single row is required.
        list.invokeOperation("donothing_startexam");
        assertEquals(Collections.singletonList("只能进行单条考察安排。"), list.getTipNotifications());

        list.selectRows(s.examineId);
        s.arrange(list, Collections.emptyMap());
        assertEquals("30", Fixtures.load("cadm_examinebill", s.examineId).getString("examinestatus"));
        assertEquals("0", Fixtures.rows("cadm_examinecooperate", "examinebillid", s.examineId).get(0).getString("coopstatus"));
    }
}
