// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.opplugin.validator;

/**
 * Base of the project's validators; they call super.validate() first, which checks nothing here.
 */
public abstract class HRDataBaseValidator extends kd.bos.entity.validate.AbstractValidator {
    public HRDataBaseValidator() {
    }

    @Override
    public void validate() {
    }
}
