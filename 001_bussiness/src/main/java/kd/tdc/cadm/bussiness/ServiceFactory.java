/*
 * Resolves service objects from the platform's TypesContainer, either directly by class or through
 * a fixed table that maps form keys to implementation class names. The table is filled once in the
 * static initializer and only read afterwards. A lookup by any key outside its eight entries fails
 * at once.
 */
package kd.tdc.cadm.bussiness;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Written only in the static block below. The String overload of getService only reads it.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>(16);

    static {
        SERVICE_MAP.put("cadm_examinebill",
                "kd.tdc.cadm.bussiness.domain.examine.service.ExamineBillDomainService");
        SERVICE_MAP.put("cadm_publicity",
                "kd.tdc.cadm.bussiness.domain.publicity.service.PublicityBillDomainService");
        SERVICE_MAP.put("cadm_appointrelease",
                "kd.tdc.cadm.bussiness.domain.release.service.ReleaseBillDomainService");
        SERVICE_MAP.put("cadm_reviewbill",
                "kd.tdc.cadm.bussiness.domain.review.service.ReviewBillDomainService");
        SERVICE_MAP.put("cadm_appointaudit",
                "kd.tdc.cadm.bussiness.domain.appointaudit.service.AppointAuditDomainService");
        SERVICE_MAP.put("cadm_appointissue",
                "kd.tdc.cadm.bussiness.domain.issue.service.IssueBillDomainService");
        SERVICE_MAP.put("cadm_brewbill",
                "kd.tdc.cadm.bussiness.domain.brew.service.BrewBillDomainService");
        SERVICE_MAP.put("cadm_nominatebill",
                "kd.tdc.cadm.bussiness.application.service.NominateApplicationService");
    }


    public static <T> T getService(Class<T> clazz) {
        // The container is keyed by the fully qualified class name. A class passed here and its
        // form key in the table therefore resolve to the same container entry.
        return (T) TypesContainer.getOrRegisterSingletonInstance(clazz.getName());
    }


    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // An unknown key, or null (the table holds no null key), throws a RuntimeException. Its
        // localized message is formatted with the requested key.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到",
                    "ServiceFactory_0", "tdc-cadm-business", new Object[0]), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
