/*
 * Reads the entry rows of one brew bill from cadm_brewbill, fetching only the candidate, person,
 * nomhandler and depemp fields of each entry.
 */
package kd.tdc.cadm.bussiness.domain.brew.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description: 任免酝酿分录实体服务
 */
public class BrewEntryEntityService {
    private static final HRBaseServiceHelper BREW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_brewbill");

    /**
     * @param brewId 任免酝酿单id
     * @return: 任免酝酿单id所对应的任免酝酿单分录
     * @Description: 根据任免酝酿单id获取对应的任免酝酿单分录
     */
    public DynamicObjectCollection getBrewEntry(long brewId) {
        // queryOne looks the bill up by primary key, and the entry collection is taken straight
        // from the result.
        DynamicObject entryEntity = BREW_BILL_REPOSITORY.queryOne("entryentity,entryentity.candidate,entryentity.person,entryentity.nomhandler,entryentity.depemp", brewId);
        return entryEntity.getDynamicObjectCollection("entryentity");
    }
}
