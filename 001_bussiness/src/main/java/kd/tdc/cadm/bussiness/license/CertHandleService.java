/*
 * Static helpers that read a certificate check result map keyed by "STATE". Two of them log and
 * throw a KDBizException for the FAIL or FORBID state, and one collects the affected person ids
 * from a FAIL result. Any other state makes each of them do nothing or return an empty set.
 */
package kd.tdc.cadm.bussiness.license;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CertHandleService {
	private static final Log LOG = LogFactory.getLog(CertHandleService.class);

	public static void handleFail(Map<String, Object> certRstMap) {
		String state = (String) certRstMap.get("STATE");
		if ("FAIL".equals(state)) {
			String errorMsg = (String) certRstMap.get("MSG");
			LOG.error("CertHandleService#verifyCertByPersonId FAIL, {}", errorMsg);
			throw new KDBizException(errorMsg);
		}
	}

	public static Set<Long> getNoCertPersonSet(Map<String, Object> certRstMap) {
		String state = (String) certRstMap.get("STATE");
		Set<Long> nPermSet = new HashSet<>();
		// Non-existent and exceptional ids are merged into one set, so an id in both lists appears
		// once; absent lists are skipped.
		if ("FAIL".equals(state)) {
			// 不存在的数字人员ID
			List<Long> nExistPidList = (List<Long>) certRstMap.get("NEXISTID");
			if (nExistPidList != null) {
				nPermSet.addAll(nExistPidList);
			}
			// 异常的数字人员ID
			List<Long> exceptIdList = (List<Long>) certRstMap.get("EXCEPTID");
			if (exceptIdList != null) {
				nPermSet.addAll(exceptIdList);
			}
		}
		return nPermSet;
	}

	public static void handleForbidden(Map<String, Object> certRstMap) {
		String state = (String) certRstMap.get("STATE");
		if ("FORBID".equals(state)) {
			// The thrown text comes from the nested DATA map's "message" entry, not from MSG as in
			// handleFail.
			Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
			String message = (String) data.get("message");
			LOG.error("CertHandleService#verifyCertByPersonId FORBID, {}", message);
			throw new KDBizException(message);
		}
	}
}
