/*
 * Template base for initialization services: validate and save each read the two info maps and
 * pass them to the subclass hooks businessValidate and businessSave. Subclasses report outcomes
 * for each record through the two addMessage methods.
 */
package kd.tdc.cadm.bussiness.initservice;

import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class CommonInitService extends AbstractInitDomainDataService {

    @Override
    public void validate() {
        Map<String, Object> infoWithMap = getInfoWithMap();
        Map<String, Object> infoWithDynamicObject = getInfoWithDynamicObject();
        businessValidate(infoWithMap, infoWithDynamicObject);
    }

    @Override
    public void save() {
        businessSave(getInfoWithMap(), getInfoWithDynamicObject());
    }

    protected abstract void businessValidate(Map<String, Object> infoWithMap,
        Map<String, Object> infoWithDynamicObject);

    protected abstract void businessSave(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject);

    /**
     * A non-empty message records an error against midId; an empty message records a success for
     * midId with pk and empty text.
     */
    protected void addMessage(Long midId, String pk, String errorMessage) {
        InitOutParam initOutParam = getInitOutParam();
        if (HRStringUtils.isNotEmpty(errorMessage)) {
            initOutParam.addErrorMsg(midId, errorMessage);
        } else {
            initOutParam.addSuccessMsg(midId, pk, "");
        }
    }

    /**
     * Each key must be "midId,pk": the first part is parsed as a Long, so a non-numeric mid id
     * throws NumberFormatException. A record's messages are joined with newlines, a null or empty
     * list yields "" and so a success entry, and an empty map reports nothing.
     */
    protected void addMessage(Map<String, List<String>> errorMessage) {
        if (CollectionUtils.isEmpty(errorMessage)) {
            return;
        }
        errorMessage.forEach((key, errorMessageList) -> {
            String[] split = key.split(",");
            String message = "";
            if (!CollectionUtils.isEmpty(errorMessageList)) {
                message = String.join("\n", errorMessageList);
            }
            addMessage(Long.parseLong(split[0]), split[1], message);
        });
    }

}
