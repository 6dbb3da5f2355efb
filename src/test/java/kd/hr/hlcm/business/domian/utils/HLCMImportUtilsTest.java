/*
 * Tests HLCMImportUtils on import data. person() resolves employee E1601 through
 * HRSignImportCommonUtils on the l16 data, and setSignBillPersonInfo copies it into a new end
 * bill. filterRepeatDataRow cancels rows whose key repeats and, on new-contract bills, rows whose
 * entries repeat a template number, recording each cancellation with its row and entry level.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import standin.Jobs;
import standin.Recorder;
import standin.StandInView;
import standin.Store;

public class HLCMImportUtilsTest {
    @SuppressWarnings("unchecked")
    private static PersonInfo person() throws Exception {
        // Passes one import row as JSON (sheet S1, row 3, employee E1601 at ORG-16 and POS-16)
        // with an empty second argument. The result maps query keys to persons, and the single
        // value is taken.
        Map<ErManQueryParam, PersonInfo> found = (Map<ErManQueryParam, PersonInfo>) Jobs.run("l16", "call",
                HRSignImportCommonUtils.class.getName(), "getPersonInfoByEmpNumber", "[{\"mainEntityId\":\"hlcm_contractapplynew\","
                        + "\"sheetName\":\"S1\",\"startIndex\":3,\"endIndex\":3,\"data\":{\"hlcm_contractapplynew\":{\"employee\":"
                        + "{\"empnumber\":\"E1601\"},\"orgmodel\":{\"number\":\"ORG-16\"},\"positionmodel\":{\"number\":\"POS-16\"}}}}]", "{}");
        return found.values().iterator().next();
    }

    @Test
    public void importedPersonFillsEndBillWithGroupTrialEndOnceAndNewestEffectiveContractOfPersonAndPostType() throws Exception {
        IDataModel model = new StandInView(Store.create("hlcm_contractapplyend")).getModel();
        HLCMImportUtils.setSignBillPersonInfo(model, person(), null);
        // The end bill is expected to get group 1699, probation end 2024-05-31 and old contract
        // 16801 from the resolved person.
        assertEquals("1699 2024-05-31 16801", model.getValue("ermanperorg") + " "
                + new SimpleDateFormat("yyyy-MM-dd").format(model.getValue("probationenddate")) + " " + model.getDataEntity().get("oldcontract_id"));
    }

    @Test
    public void repeatedKeyOrTemplateCancelsItsRowExceptOnOtherAgreements() {
        Recorder.clear();
        @SuppressWarnings({"unchecked", "rawtypes"})
        List<Map<String, Object>> rows = (List) JSON.parseArray("[{employee:{number:'E1'},orgmodel:{number:'O'},positionmodel:{number:'P'}},"
                + "{employee:{number:'E1'},orgmodel:{number:'O'},positionmodel:{number:'P'}},{employee:{number:'E1'},orgmodel:{number:'O'},"
                + "job:{number:'J'},entryentity:[{contracttemplate:{number:'T1'}},{},{contracttemplate:{number:'T1'}},{contracttemplate:{number:'T1'}}]}]");
        // Keys seen so far are added to this set, so a later row with the same employee, org and
        // position counts as a repeat.
        Set<ErManQueryParam> keys = new HashSet<>();
        // Row 1 repeats row 0's key and is cancelled at level 0. Row 2 has a job instead of a
        // position, so its key is new, but three of its entries name T1, and the empty entry is
        // ignored. The message lists T1 twice, once for each repeat after the first use.
        assertEquals(2, HLCMImportUtils.filterRepeatDataRow(new InitImportDataEventArgs(rows), "hlcm_contractapplynew", keys).size());
        // These two rows share a key, yet the expected lines below are all that both calls record
        // together.
        HLCMImportUtils.filterRepeatDataRow(new InitImportDataEventArgs(rows.subList(0, 2)), "hlcm_otheragreements", new HashSet<>());
        assertEquals(Arrays.asList("import: row 1 cancelled (level 0, column 0): 存在重复数据，请调整。",
                "import: row 2 cancelled (level 1, column 0): 该员工存在多份合同签署模板编码重复（模板编码：T1、T1），请修改。"), Recorder.lines());
    }
}
