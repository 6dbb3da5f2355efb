// Stand-in for the HR platform's business-rule validator base: a rule validator the host runs like any operation validator.
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {
}
