/*
 * Holds one read-only registry from operation key to confirmation template, filled once when the
 * enum class initializes. Each listed template class is instantiated through its no-argument
 * constructor and keyed by the operateKey of its TemplateAnnotation. getTemplate then looks
 * templates up by that key.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.common.template.ArchiveTemplate;
import kd.hr.hlcm.business.domian.service.common.template.BeginSignTemplate;
import kd.hr.hlcm.business.domian.service.common.template.CompanySignTemplate;
import kd.hr.hlcm.business.domian.service.common.template.CompleteSignTemplate;
import kd.hr.hlcm.business.domian.service.common.template.ConfirmArchiveTemplate;
import kd.hr.hlcm.business.domian.service.common.template.RemindSignTemplate;
import kd.hr.hlcm.business.domian.service.common.template.SubmitContractApplyTemplate;
import kd.hr.hlcm.business.domian.service.common.template.SubmitEffectContractApplyTemplate;
import kd.hr.hlcm.business.domian.service.common.template.UnSubmitContractApplyTemplate;

/**
 * @description: 批量多选确认和单条多选确认Map
 */
public enum MulSelectConfirmEnum {
    INSTANCE;

    /**
     * 确认Map
     */
    private static final Map<String, MulSelectConfirmTemplate> TEMPLATE_MAP;

    private static final Log LOGGER = LogFactory.getLog(MulSelectConfirmEnum.class);

    static {
        // A new template needs its class added here; it must carry TemplateAnnotation and have a
        // no-argument constructor, or registration fails.
        Set<Class<?>> set = new HashSet<>(8);
        set.add(BeginSignTemplate.class);
        set.add(CompanySignTemplate.class);
        set.add(CompleteSignTemplate.class);
        set.add(ConfirmArchiveTemplate.class);
        set.add(ArchiveTemplate.class);
        set.add(SubmitContractApplyTemplate.class);
        set.add(SubmitEffectContractApplyTemplate.class);
        set.add(UnSubmitContractApplyTemplate.class);
        set.add(RemindSignTemplate.class);

        try {
            Map<String, MulSelectConfirmTemplate> map = new HashMap<>(8);
            for (Class<?> dict : set) {
                Constructor<?> constructor = dict.getDeclaredConstructor();
                TemplateAnnotation templateAnnotation = dict.getAnnotation(TemplateAnnotation.class);
                // A missing annotation or constructor, or a class that is not a template, ends in
                // the catch below; if two classes share an operateKey the later put wins, and
                // HashSet iteration order decides which one that is.
                map.put(templateAnnotation.operateKey(), (MulSelectConfirmTemplate) constructor.newInstance());
            }
            TEMPLATE_MAP = Collections.unmodifiableMap(map);
        } catch (Exception e) {
            LOGGER.error("init template map error", e);
            // Rethrowing from the static block fails class initialization, so no caller ever sees
            // a partly filled map.
            throw new KDException(e, BosErrorCode.systemError);
        }
        LOGGER.info("init template keys:{}", TEMPLATE_MAP.keySet());
    }

    public static MulSelectConfirmTemplate getTemplate(String operateKey) {
        // Empty keys and keys with no registered template both return null, so callers must handle
        // null.
        if (HRStringUtils.isEmpty(operateKey)) {
            return null;
        }
        return TEMPLATE_MAP.get(operateKey);
    }

}
