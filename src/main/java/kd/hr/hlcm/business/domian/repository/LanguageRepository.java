/*
 * Reads the platform's languages (inte_language) through one shared helper held by the single
 * getInstance instance.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 语言 数据库操作
 */
public class LanguageRepository {

    /**
     * Each caller gets this one instance and the repository keeps no per-call state; every query
     * goes to the inte_language entity.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("inte_language");
    private static final LanguageRepository REPOSITORY = new LanguageRepository();

    private LanguageRepository() {
    }

    public static LanguageRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 当前用户语言的id；未找到时为0
     */
    public Long getLocaleId() {
        // The row is matched by its number against String.valueOf of the request context's
        // language, and only the id field is read.
        DynamicObject language = SERVICE_HELPER.queryOne("id",
                new QFilter[]{new QFilter("number", "=", String.valueOf(RequestContext.get().getLang()))});
        // The boxed Long return is never null here: a found row gives its id, and no row gives 0L.
        return language == null ? 0L : language.getLong("id");
    }
}
