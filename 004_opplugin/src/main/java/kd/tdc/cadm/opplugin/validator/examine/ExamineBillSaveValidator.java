package kd.tdc.cadm.opplugin.validator.examine;

/**
 * @Description 考察提交校验：考察记录单须仍为待考察/考察中，规则与 ExamineBillStartValidator 相同
 */
public class ExamineBillSaveValidator extends ExamineBillStartValidator {
}
