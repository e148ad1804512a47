/*
 * Reads audit scheme records from cadm_auditscheme through one HRBaseServiceHelper that the whole
 * class shares.
 */
package kd.tdc.cadm.bussiness.domain.appointaudit.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AuditSchemeEntityService {

    private final static HRBaseServiceHelper AUDIT_SCHEME_REPOSITORY = new HRBaseServiceHelper("cadm_auditscheme");

    /**
     * 查询审批方案
     * @param selectedProperties
     * @param boId
     * @param isVersion
     * @return
     */
    public DynamicObject queryAuditScheme(String selectedProperties,Long boId, String isVersion){
        // Both filters apply together. isVersion is compared as a string against iscurrentversion,
        // and queryOne returns the single record matching that boid and flag.
        QFilter boIdFilter =new QFilter("boid","=",boId);
        QFilter versionFilter=new QFilter("iscurrentversion","=",isVersion);
        return AUDIT_SCHEME_REPOSITORY.queryOne(selectedProperties,new QFilter[]{boIdFilter,versionFilter});
    }
}
