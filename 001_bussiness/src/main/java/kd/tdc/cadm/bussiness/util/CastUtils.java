/*
 * Converts untyped objects into typed collections, flattens platform DynamicObject rows into plain
 * maps keyed by property name, and supplies type-based defaults for empty values. The cast helpers
 * never return null: input of the wrong container type yields an empty collection.
 * castDynamicToMap hands each referenced DynamicObject to getBaseDataValue, so a nested record
 * collapses to a single display value.
 */
package kd.tdc.cadm.bussiness.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 类型转换工具类
 *
 */
public class CastUtils {
    /**
     * 强转List
     *
     * @param obj
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        // Any obj that is not a List, including null, gives an empty list. Each element goes
        // through clazz.cast, so one element of another type throws ClassCastException, while null
        // elements are kept.
        List<T> result = new ArrayList<>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clazz.cast(o));
            }
        }
        return result;
    }

    /**
     * 强转Map
     *
     * @param obj
     * @param keyClazz
     * @param <T>
     * @return
     */
    public static <T> Map<T, Object> castMap(Object obj, Class<T> keyClazz) {
        Map<T, Object> maps = new HashMap<>(16);
        if (obj instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) obj;
            map.forEach((key, val) -> {
                // Only keys are checked with keyClazz.cast; values are copied as they are, so the
                // value type stays Object.
                maps.put(keyClazz.cast(key), val);
            });
        }
        return maps;
    }

    /**
     * 强转Set
     *
     * @param obj
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> Set<T> castSet(Object obj, Class<T> clazz) {
        Set<T> set = new HashSet<>();
        if (obj instanceof Set<?>) {
            for (Object o : (Set<?>) obj) {
                set.add(clazz.cast(o));
            }
        }
        return set;
    }

    /**
     * 动态对象类型转换
     *
     * @param dynamicObjects
     * @return
     */
    public static List<Map<String, Object>> castDynamicToMap(DynamicObject[] dynamicObjects) {
        List<DynamicObject> dynamicObjectList = Arrays.asList(dynamicObjects);
        List<Map<String, Object>> resultList = new ArrayList<>(dynamicObjectList.size());
        // The first element's property list is used for every row, so the array must hold at least
        // one object (an empty array fails here) and all rows are read as the same entity type.
        IDataEntityType dataEntityType = dynamicObjectList.get(0).getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        dynamicObjectList.forEach(dynamicObject -> {
            Map<String, Object> resultMap = new HashMap<>(properties.size());
            for (IDataEntityProperty property : properties) {
                Object propObj = dynamicObject.get(property);
                Object mapValue = propObj instanceof ILocaleString ? ((ILocaleString) propObj).getLocaleValue() : propObj;
                // A referenced DynamicObject is replaced by its name or id through
                // getBaseDataValue. A localized string becomes its value for the current locale,
                // and anything else is stored unchanged.
                resultMap.put(property.getName(), propObj instanceof DynamicObject ? getBaseDataValue((DynamicObject) propObj) : mapValue);
            }
            resultList.add(resultMap);
        });
        return resultList;
    }

    private static Object getBaseDataValue(DynamicObject baseDataDy) {
        // When the entity has no name property the id is returned; otherwise a localized name is
        // resolved to the current locale and a plain name is returned as it is.
        return baseDataDy.getDataEntityType().getProperties().get("name") == null ?
                baseDataDy.get("id") :
                baseDataDy.get("name") instanceof ILocaleString ?
                        baseDataDy.getLocaleString("name").getLocaleValue() :
                        baseDataDy.get("name");
    }

    /**
     * 空对象填充默认值
     *
     * @param obj
     * @return
     */
    public static Object setDefaultValueIfNullObject(Object obj, Class clz) {
        // Values that HRObjectUtils.isEmpty does not report as empty pass through. Only empty ones
        // get the zero-like default of clz, and any class outside the five listed throws
        // KDBizException.
        if (!HRObjectUtils.isEmpty(obj)) {
            return obj;
        }
        if (clz.equals(String.class)) {
            return "";
        } else if (clz.equals(Long.class)) {
            return 0L;
        } else if (clz.equals(Integer.class)) {
            return 0;
        } else if (clz.equals(BigDecimal.class)) {
            return BigDecimal.ZERO;
        } else if (clz.equals(Boolean.class)) {
            return Boolean.FALSE;
        } else {
            throw new KDBizException(new ErrorCode("", "class type is not founded for obj to set default value"));
        }
    }
}
