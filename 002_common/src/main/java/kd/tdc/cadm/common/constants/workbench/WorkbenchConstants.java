package kd.tdc.cadm.common.constants.workbench;

/**
 * 工作台常量
 */
public interface WorkbenchConstants {
    /**
     * 今天的
     */
    String TODAY="today";
    /**
     * 三天内的
     */
    String THREE_DAY="threedays";
    /**
     * 七天内的
     */
    String SEVEN_DAY="sevendays";
    /**
     * 全部的
     */
    String ALL="all";
    /**
     * 今日到期
     */
    String DUE_TODAY="duetoday";
    /**
     * 超期
     */
    String OVERDUE="overdue";
    /**
     * 待处理
     */
    String PENDING="pending";
    /**
     * 延期
     */
    String DELAY="delay";
    /**
     * 拒绝
     */
    String REFUSE="refuse";
    /**
     * 过期
     */
    String EXPIRATION="expiration";
}
