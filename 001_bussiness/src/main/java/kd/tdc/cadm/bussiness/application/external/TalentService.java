/*
 * Reads the talent file entity and returns the distinct employee ids of rows whose datastatus is
 * "1" and that are the current version.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentService {
    private final static HRBaseServiceHelper talentFileRepository = new HRBaseServiceHelper("tlmg_talentfile");

    
    
    //获取人才库中的所有人员的id
    public Set<Long> getAllEmployeesFromTalent() {
    	// Both filters are passed together in one array, so a row must match both to be returned.
    	QFilter filter = new QFilter("datastatus", "=", "1");
    	QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] dynamicObjects = talentFileRepository.queryOriginalArray("employee", new QFilter[]{filter, versionFilter});
        // A null or empty query result gives a new empty set, not null.
        if(dynamicObjects == null || dynamicObjects.length == 0) {
        	return Sets.newHashSet();
        }
        // Collecting into a set removes repeated employee ids, so several matching rows for one
        // employee give one entry.
        return Arrays.stream(dynamicObjects).map(dynamic->dynamic.getLong("employee")).collect(Collectors.toSet());
        
    }
}
