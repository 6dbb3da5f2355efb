/*
 * Writes a value straight into the form's data entity and queues a client update action ("u")
 * carrying the same property key, so the browser-side field gets the new value.
 */
package kd.hr.hlcm.business.domian.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 模型通知视图更新工具
 */
public class ModelUtils {
    /**
     * Throws so that the class cannot be instantiated, even through reflection.
     */
    private ModelUtils() throws IllegalAccessException {
     throw new IllegalAccessException();
    }

    /**
     * 设置模型的日期类型值，并通知视图更新
     * @param propertyName 属性名称
     * @param value 属性值
     * @param model 模型
     */
    public static void setDateValue(String propertyName,Date value,IDataModel model){
        // The date is sent formatted under v. A second action for the same key then carries the
        // current system date under today, for use by the form control.
        Map<String, Object> valueParam = new LinkedHashMap<>();
        valueParam.put("v", HRDateTimeUtils.formatDate(value));
        valueParam.put("k", propertyName);
        addUpdateAction(valueParam,model);

        Map<String, Object> todayParam = new LinkedHashMap<>();
        todayParam.put("today", new Date());  // 加入一个系统日期，在表单控件中使用
        todayParam.put("k", propertyName);
        addUpdateAction(todayParam,model);

        // The raw Date goes into the entity under the same property name that k carries in the
        // actions.
        model.getDataEntity().set(propertyName,value);
    }

    /**
     * 设置模型的大数类型值，并通知视图更新
     * @param propertyName 属性名称
     * @param value 属性值
     * @param model 模型
     */
    public static void setBigDecimalValue(String propertyName, BigDecimal value, IDataModel model) {

        Map<String, Object> param = new LinkedHashMap<>();
        param.put("k", propertyName);
        // The BigDecimal is put into the action as it is, without formatting.
        param.put("v", value);
        addUpdateAction(param,model);

        model.getDataEntity().set(propertyName,value);
    }

    /**
     * 通知视图更新
     * @param param 参数
     * @param model 模型
     */
    private static void addUpdateAction(Map<String, Object> param, IDataModel model){
        // Queues each map as a "u" action on the client view proxy service of the model.
        final IClientViewProxy clientViewProxy = (IClientViewProxy) model.getService(IClientViewProxy.class);
        clientViewProxy.addAction("u", param);
    }
}
