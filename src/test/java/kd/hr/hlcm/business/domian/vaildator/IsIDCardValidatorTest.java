/*
 * Runs IsIDCardValidator.validate on two l4 bills: the identity number of 4302 fails the format
 * check, and 4303 passes, which is returned as an empty string.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Jobs;

public class IsIDCardValidatorTest {
    @Test
    public void identityCardWithAWrongCheckDigitIsRejectedARightOnePasses() throws Exception {
        assertEquals("证件号码格式错误，请修改。", Jobs.run("l4", "call", IsIDCardValidator.class.getName(), "validate", "@hlcm_contractapplynew:4302"));
        assertEquals("", Jobs.run("l4", "call", IsIDCardValidator.class.getName(), "validate", "@hlcm_contractapplynew:4303"));
    }
}
