/*
 * Marks a MulSelectConfirmTemplate with the operation key it serves; MulSelectConfirmEnum reads it
 * at run time to register the template under that key.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TemplateAnnotation {

    /**
     * 操作编码
     */
    String operateKey();
}
