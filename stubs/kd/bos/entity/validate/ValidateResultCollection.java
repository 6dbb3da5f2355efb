// Stand-in for the host platform's validation results of an operation: one ValidateResult per validator that reported errors.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(String validatorKey, ValidateResult validateResult) {
        validateErrors.add(validateResult);
    }
}
