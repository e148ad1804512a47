/*
 * Maps the three brewing stages of a brew bill to the string codes stored in brewstatus, each with
 * a localized name loaded through a MultiLangEnumBridge. getName(String) turns a stored code back
 * into that name by scanning values() in declaration order.
 */
package kd.tdc.cadm.bussiness.domain.brew.enums;

import java.util.Arrays;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.util.MultiLangEnumBridge;

/**
 * 酝酿状态 (field brewstatus of cadm_brewbill)
 */
public enum BrewStatusEnum {
    /**
     * 待酝酿
     */
    FORBREW("10", new MultiLangEnumBridge("待酝酿", "BrewStatusEnum_0", Constants.TDC_CADM_BUSINESS)),
    /**
     * 酝酿中
     */
    BREWING("20", new MultiLangEnumBridge("酝酿中", "BrewStatusEnum_1", Constants.TDC_CADM_BUSINESS)),
    /**
     * 酝酿完成
     */
    BREWOVER("30", new MultiLangEnumBridge("酝酿完成", "BrewStatusEnum_2", Constants.TDC_CADM_BUSINESS));

    /**
     * The code compared against brewstatus by the brew services, for example BREWOVER's "30" when
     * checking whether a bill is finished.
     */
    private final String number;
    private final MultiLangEnumBridge bridge;

    BrewStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * The name of the status with this code; "" for a null or unknown code.
     */
    public static String getName(String number) {
        // Scans all three constants and keeps the first match, so the codes must stay unique; the
        // name is loaded on each call rather than kept in the enum.
        return Arrays.stream(BrewStatusEnum.values())
                .filter(element -> HRStringUtils.equals(element.getNumber(), number))
                .findFirst()
                .map(element -> element.bridge.loadKDString())
                .orElse("");
    }

    /**
     * Gives every bridge above the same resource project name.
     */
    private static class Constants {
        public static final String TDC_CADM_BUSINESS = "tdc-cadm-business";
    }
}
