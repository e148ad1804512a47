/*
 * Saves imported performance result records during data initialization; the validation hook adds
 * no messages, so records reach save without checks from this class.
 */
package kd.tdc.cadm.bussiness.initservice;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.PerformanceService;

/**
 * 绩效结果数据初始化
 */
public class PerformanceResultInitService extends CommonInitService {

    private static final PerformanceService PERFORMANCE_SERVICE = ServiceFactory.getService(PerformanceService.class);

    @Override
    public void businessValidate(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject) {

    }

    @Override
    public void businessSave(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject) {
        // 需要保存的绩效结果数据
        List<DynamicObject> paramList = (List<DynamicObject>)SerializationUtils
            .deSerializeFromBase64(SerializationUtils.serializeToBase64(infoWithDynamicObject.get("data")));
        // Records are rebuilt from the "data" entry, given the inherited defaults, then marked and
        // saved together in one batch call.
        long currUserId = RequestContext.get().getCurrUserId();
        // 设置初始化默认值
        setInitDefalutValue(paramList);
        // 指定数据来源并记录创建人
        paramList.forEach(dynamicObject -> {
            // Set after setInitDefalutValue, so this fixed source value and the current user as
            // creator are the values passed to save.
            dynamicObject.set("source", "10");
            dynamicObject.set("creator", currUserId);
        });
        PERFORMANCE_SERVICE.save(paramList.toArray(new DynamicObject[0]));
    }
}
