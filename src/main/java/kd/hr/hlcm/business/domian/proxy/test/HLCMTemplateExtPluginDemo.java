/*
 * Sample keyword-replacement extension for contract templates. Its replacement values come from
 * JSON text stored in the remark of a business-extension plugin record, so no code is involved in
 * choosing them. The result is set once, after all matching entries are merged.
 */
package kd.hr.hlcm.business.domian.proxy.test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.sdk.hr.hlcm.business.args.HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs;
import kd.sdk.hr.hlcm.business.extpoint.IHLCMTemplateExtPlugin;

public class HLCMTemplateExtPluginDemo implements IHLCMTemplateExtPlugin {
    /**
     * 合同模板扩展：增加自定义业务数据，用于关键字替换
     * <pre>
     *  读取已启用的业务扩展插件备注中的JSON数组，
     *  将templatenum与当前合同模板编号一致的配置项合并为关键字替换结果
     * </pre>
     *
     * @param hlcmTemplateOnGetKeyWordRepMapWithCustEventArgs 合同模板关键字替换扩展事件参数
     */
    @Override
    public void onGetKeyWordRepMapWithCust(HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs hlcmTemplateOnGetKeyWordRepMapWithCustEventArgs) {
        DynamicObject template = hlcmTemplateOnGetKeyWordRepMapWithCustEventArgs.getTemplate();

        QFilter filter = new QFilter("bizextcase.interface", "=", "kd.sdk.hr.hlcm.business.extpoint.IHLCMTemplateExtPlugin")
                .and("enable", "=", "1");
        // Only one record is taken, even when several enabled plugins match the interface filter.
        DynamicObject bizDy = CommonRepository.queryOne("bos_bizextplugin", "", new QFilter[]{filter});
        String jsonString = bizDy.getString("remark");
        // The remark must be a JSON array of objects; each element is read as one candidate
        // configuration entry. An empty or blank remark holds no entry.
        List<JSONObject> list = StringUtils.isBlank(jsonString) ? Collections.<JSONObject>emptyList()
                : (List<JSONObject>) JSON.parseObject(jsonString, List.class);
        Map<String, String> map  = new HashMap<>();
        for (JSONObject json : list) {
            String jsontemplateNum = json.getString("templatenum");
            String templateNum =  template.getString("number");
            // Entries whose templatenum differs from the current template number are skipped and
            // contribute nothing.
            if (!HRStringUtils.equals(jsontemplateNum, templateNum)){
                continue;
            }
            //把json转为map;
            Map<String,String> tmpMap = (Map<String, String>) JSON.parseObject(String.valueOf(json),Map.class);
            map.putAll(tmpMap);
        }
        // When no entry matches, an empty map is still set as the result.
        hlcmTemplateOnGetKeyWordRepMapWithCustEventArgs.setResult(map);


    }
}
