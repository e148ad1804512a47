/*
 * Validates and saves imported cadre out-of-office report records during data initialization, as
 * one subclass of the CommonInitService template. The validate hook rebuilds the record list and
 * the id mapping from the dynamic-object info map and checks each record's date order. The save
 * hook stamps the current user as creator and hands all records to the out report service in one
 * call. Error text for each record is collected under a "midId,id" key and passed to the inherited
 * addMessage, which turns it into error or success entries.
 */
package kd.tdc.cadm.bussiness.initservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.OutReportService;
import kd.tdc.cadm.bussiness.util.DateUtil;

/**
 * 干部外出报备数据初始化
 */
public class CadreOutReportInitService extends CommonInitService {

    private static final OutReportService OUT_REPORT_SERVICE = ServiceFactory.getService(OutReportService.class);

    @Override
    public void businessValidate(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject) {
        // The "data" and "idmapping" entries are run through a Base64 serialize/deserialize round
        // trip and cast to their typed forms; idmapping maps each record id to a set of mid ids.
        List<DynamicObject> paramList = (List<DynamicObject>)SerializationUtils
            .deSerializeFromBase64(SerializationUtils.serializeToBase64(infoWithDynamicObject.get("data")));
        Map<Long, Set<Long>> idMappingMap = (Map<Long, Set<Long>>)SerializationUtils
            .deSerializeFromBase64(SerializationUtils.serializeToBase64(infoWithDynamicObject.get("idmapping")));

        dataValidate(paramList, idMappingMap);
    }

    @Override
    public void businessSave(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject) {
        List<DynamicObject> paramList = (List<DynamicObject>)SerializationUtils
            .deSerializeFromBase64(SerializationUtils.serializeToBase64(infoWithDynamicObject.get("data")));
        long currUserId = RequestContext.get().getCurrUserId();
        // 设置初始化默认值
        setInitDefalutValue(paramList);
        // Creator is set after the defaults are applied, so every saved record carries the id of
        // the user running the initialization.
        paramList.forEach(dynamicObject -> dynamicObject.set("creator", currUserId));
        OUT_REPORT_SERVICE.save(paramList.toArray(new DynamicObject[0]));
    }

    /**
     * 数据校验
     */
    private void dataValidate(List<DynamicObject> paramList, Map<Long, Set<Long>> idMappingMap) {
        String outDecAfterReturnErrorMessage = ResManager.loadKDString("\"申报外出日期\"不能晚于\"申报返回日期\"。",
            "CadreOutReportInitService_0", "tdc-cadm-business", new Object[0]);
        String outAfterReturnErrorMessage =
            ResManager.loadKDString("\"实际外出日期\"不能晚于\"实际返回日期\"。", "CadreOutReportInitService_1",
                "tdc-cadm-business", new Object[0]);

        // Every record gets an entry, even with an empty list, because addMessage reports empty
        // lists as success: for id 100 mapped to mid ids {5}, key "5,100" with no errors yields a
        // success entry for mid 5 with pk "100".
        Map<String, List<String>> errorMessageMap = Maps.newHashMapWithExpectedSize(paramList.size());
        paramList.forEach(dynamicObject -> {
            long id = dynamicObject.getLong("id");
            Set<Long> midIdSet = idMappingMap.get(id);
            // Only the first mid id of the set is used; with several, which one is taken depends
            // on the set's iteration order.
            Long midId = midIdSet.iterator().next();
            List<String> errorMessageList = Lists.newArrayList();
            String key = midId + "," + id;
            errorMessageMap.put(key, errorMessageList);
            // 申报外出日期
            Date outDecDate = dynamicObject.getDate("outdecdate");
            // 申报返回日期
            Date returnDecDate = dynamicObject.getDate("returndecdate");
            // 实际外出日期
            Date outRealDate = dynamicObject.getDate("outrealdate");
            // 实际返回日期
            Date returnRealDate = dynamicObject.getDate("returnrealdate");

            if (DateUtil.dayAfter(outDecDate, returnDecDate)) {
                errorMessageList.add(outDecAfterReturnErrorMessage);
            }
            // Actual dates are optional: this check runs only when both are present, while the
            // declared dates above are compared without a presence check.
            if (null != outRealDate && null != returnRealDate && DateUtil.dayAfter(outRealDate, returnRealDate)) {
                errorMessageList.add(outAfterReturnErrorMessage);
            }
        });
        addMessage(errorMessageMap);
    }
}
