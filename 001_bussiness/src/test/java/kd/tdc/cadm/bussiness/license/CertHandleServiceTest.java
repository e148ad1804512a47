/*
 * Tests the static licence-answer handlers of CertHandleService on hand-built maps. STATE selects
 * the branch, DATA.message holds the FORBID text, MSG holds the FAIL text, and NEXISTID and
 * EXCEPTID list person ids.
 */
package kd.tdc.cadm.bussiness.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import kd.bos.exception.KDBizException;

public class CertHandleServiceTest {

    /**
     * Builds an answer map with STATE set; the extra arguments alternate key and value and must
     * come in pairs.
     */
    private static Map<String, Object> answer(String state, Object... keyValues) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("STATE", state);
        for (int i = 0; i < keyValues.length; i += 2) {
            answer.put((String) keyValues[i], keyValues[i + 1]);
        }
        return answer;
    }

    /**
     * A forbidden licence stops with the server's message; a failed check stops with its own and
     * names the persons of both lists; any other state lets everyone through.
     */
    @Test
    public void licenceAnswersStopOrNameTheUnlicensed() {
        try {
            CertHandleService.handleForbidden(answer("FORBID", "DATA", Collections.singletonMap("message", "no seats")));
            // Reaching fail() means handleForbidden returned instead of throwing.
            fail();
        } catch (KDBizException e) {
            assertEquals("no seats", e.getMessage());
        }

        Map<String, Object> failed = answer("FAIL", "MSG", "expired", "NEXISTID", Arrays.asList(1L, 2L), "EXCEPTID", Arrays.asList(2L, 3L));
        // handleForbidden ignores a FAIL answer; only handleFail throws for it.
        CertHandleService.handleForbidden(failed);
        // Ids of both lists merge as a set, so 2, present in both, counts once. The next line
        // shows that an absent NEXISTID is treated as empty.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)), CertHandleService.getNoCertPersonSet(failed));
        assertEquals(Collections.singleton(4L), CertHandleService.getNoCertPersonSet(answer("FAIL", "EXCEPTID", Arrays.asList(4L))));
        try {
            CertHandleService.handleFail(failed);
            fail();
        } catch (KDBizException e) {
            assertEquals("expired", e.getMessage());
        }

        // For SUCCESS neither handler throws, and no person is reported even though NEXISTID lists
        // person 1.
        Map<String, Object> passed = answer("SUCCESS", "NEXISTID", Arrays.asList(1L));
        CertHandleService.handleFail(passed);
        CertHandleService.handleForbidden(passed);
        assertTrue(CertHandleService.getNoCertPersonSet(passed).isEmpty());
    }
}
