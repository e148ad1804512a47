// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Collects the validators the op plug-ins add.
 */
public class AddValidatorsEventArgs extends EventObject {
    private final List<AbstractValidator> validators = new ArrayList<>();

    public AddValidatorsEventArgs(Object source) {
        super(source);
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
