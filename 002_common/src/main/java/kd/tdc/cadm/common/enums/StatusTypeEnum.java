package kd.tdc.cadm.common.enums;

/**
 * 状态类别: the colour group of a bill status label (labels underway, completed and invalid).
 */
public enum StatusTypeEnum {
    UNDERWAY,
    COMPLETED,
    INVALID
}
