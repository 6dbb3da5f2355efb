/*
 * Runs ContractSignValidatorFactory over employee-protocol and other-agreement bills loaded by
 * "entity:id", through either the import holder map or the manual batch holder map. It compares
 * each bill's startValidate result by bill id. An empty string means the bill passed, and the
 * faults of one imported bill come joined by ";" in the order the checks ran.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class ContractProtocolValidatorFactoryTest {
    /** The messages of "entity:id" bills, validated together as the import or manual batch entry point hands them on. */
    static Map<Long, Object> validate(boolean imported, String... bills) throws Exception {
        return validate(Jobs.data("l4-protocol"), imported, bills);
    }

    static Map<Long, Object> validate(JSONObject data, boolean imported, String... bills) throws Exception {
        // Loads the data and clears Recorder before any bill is read. For each bill, the part
        // before ":" names the entity and the part after is the id, so
        // "hlcm_empprotocolrelieve:5411" loads id 5411.
        Store.load(data);
        Recorder.clear();
        List<DynamicObject> rows = new ArrayList<>();
        for (String bill : bills) {
            String[] parts = bill.split(":");
            rows.add(Store.load(parts[0], Long.valueOf(parts[1])));
        }
        ContractSignValidatorFactory factory = ContractSignValidatorFactory.create(null);
        Map<Long, Object> messages = new HashMap<>();
        (imported ? factory.getImportValidatorHolderMap(rows) : factory.getManualBatchValidatorHolder(rows))
                .forEach((row, holder) -> messages.put(row.getLong("id"), holder.startValidate()));
        return messages;
    }

    @Test
    public void cancellingAnEmployeeProtocolNeedsAValidOneAndACancelDateWithinIt() throws Exception {
        // 5411 has no protocol and 5412's latest protocol has expired. 5413 cancels on 2023-12-01,
        // before the start on 2024-01-01, and 5414 passes.
        Map<Long, Object> messages = validate(false, "hlcm_empprotocolrelieve:5411", "hlcm_empprotocolrelieve:5412",
                "hlcm_empprotocolrelieve:5413", "hlcm_empprotocolrelieve:5414");
        assertEquals("检测到孙七无用工协议记录，不可发起用工协议解除申请。", messages.get(5411L));
        assertEquals("检测到周八当前最新的用工协议记录已失效，不可发起用工协议解除申请。", messages.get(5412L));
        assertEquals("合同解除日期2023-12-01应晚于或等于原合同的开始日期2024-01-01，请修改合同解除日期。", messages.get(5413L));
        assertEquals("", messages.get(5414L));
    }

    @Test
    public void importedNewEmployeeProtocolGetsTheLicenceAndEveryInFlightCheckACancelItsOtherProtocols() throws Exception {
        // In one batch, 5421 collects nine messages with the licence check second, 5422 fails only
        // on the licence, and the relieve bill 5423 fails on permission.
        Map<Long, Object> messages = validate(true, "hlcm_empprotocolnew:5421", "hlcm_empprotocolnew:5422", "hlcm_empprotocolrelieve:5423");
        assertEquals(String.join(";", "分录行中存在合同类型不属于其他附属协议的数据；",
                "No licence available for 用工协议新签 (employee 5201).",
                "合同编号“YG-5301”系统中已存在，请修改。",
                "合同开始日期应早于或等于合同结束日期。",
                "合同类型不属于用工协议；",
                "检测到赵六已有进行中的用工协议新签申请，单据编号为“YX-5431”，不可再发起用工协议新签申请。",
                "检测到赵六已有待生效的用工协议记录，不可发起用工协议新签申请。",
                "检测到赵六已有生效中的用工协议记录，不可发起用工协议新签申请。",
                "合同类型不属于用工协议；"), messages.get(5421L));
        assertEquals("No licence available for 用工协议新签 (employee 5202).", messages.get(5422L));
        assertEquals("您无权操作员工“赵六”的合同类型为“用工协议”的合同或协议。", messages.get(5423L));
    }

    @Test
    public void employeeProtocolOfAnotherBusinessTypeMustNotCrossAnotherAndSignWayMustFitTheCard() throws Exception {
        // 5451's dates overlap those of YG-5301, and 5452 signs electronically with a card type
        // that is not allowed for that.
        Map<Long, Object> messages = validate(false, "hlcm_empprotocolnew:5451", "hlcm_empprotocolnew:5452");
        assertEquals("检测到赵六的合同开始日期、合同结束日期与用工协议记录中合同编号为“YG-5301”的合同开始日期、结束日期存在交叉，请调整。",
                messages.get(5451L));
        assertEquals("检测到当前员工的签署方式为“电子签署”，证件类型仅支持中国居民身份证、护照、港澳居民往来内地通行证、台湾居民来往大陆通行证，请修改。",
                messages.get(5452L));
    }

    @Test
    public void importedOtherProtocolGetsTheLicenceAndMustBeOfTheOtherCategory() throws Exception {
        // Imported other agreements also pass through the licence check. 5441's message ends with
        // the category fault twice.
        Map<Long, Object> messages = validate(true, "hlcm_otheragreements:5441", "hlcm_otheragreements:5442");
        assertEquals("No licence available for 其他附属协议新签 (employee 5202).;合同开始日期应早于或等于合同结束日期。;"
                + "合同类型不属于其他附属协议；;合同类型不属于其他附属协议；", messages.get(5441L));
        assertEquals("No licence available for 其他附属协议新签 (employee 5202).", messages.get(5442L));
    }
}
