// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the validators of one operation run that reported at least one error.
 */
public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
