package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import standin.Jobs;
import standin.StandInView;
import standin.Store;

public class HLCMImportUtilsTest {
    @Test
    public void importedPersonFillsBillWithGroupAndTrialEndOnce() throws Exception {
        @SuppressWarnings("unchecked")
        Map<ErManQueryParam, PersonInfo> found = (Map<ErManQueryParam, PersonInfo>) Jobs.run("l16", "call",
                HRSignImportCommonUtils.class.getName(), "getPersonInfoByEmpNumber", "[{\"mainEntityId\":\"hlcm_contractapplynew\","
                        + "\"sheetName\":\"S1\",\"startIndex\":3,\"endIndex\":3,\"data\":{\"hlcm_contractapplynew\":{\"employee\":"
                        + "{\"empnumber\":\"E1601\"},\"orgmodel\":{\"number\":\"ORG-16\"},\"positionmodel\":{\"number\":\"POS-16\"}}}}]", "{}");
        IDataModel model = new StandInView(Store.create("hlcm_contractapplynew")).getModel();
        HLCMImportUtils.setSignBillPersonInfo(model, found.values().iterator().next(), null);
        assertEquals("1699 2024-05-31", model.getValue("ermanperorg") + " "
                + new SimpleDateFormat("yyyy-MM-dd").format(model.getValue("probationenddate")));
    }
}
