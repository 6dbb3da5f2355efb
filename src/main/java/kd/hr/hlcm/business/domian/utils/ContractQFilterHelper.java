/*
 * Builds QFilter conditions for contract queries from a form's data model by appending to a list
 * the caller owns. fillQFilter limits results to the form's employee. fillEntryEntityQFilter adds
 * a contract-type condition from one entry row and a sign-way condition from the header, each only
 * when its value is set.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 合同查询条件帮助类
 */
public final class ContractQFilterHelper {

    private static final ContractQFilterHelper INSTANCE = new ContractQFilterHelper();


    public static ContractQFilterHelper getInstance() {
        return INSTANCE;
    }

    public void fillQFilter(IDataModel model, List<QFilter> qFilters) {
        // The key is always "employee_id", since the format has fixed arguments; the employee's id
        // is read from the data entity.
        qFilters.add(new QFilter("employee", "=",
                model.getDataEntity().getLong(String.format(Locale.ROOT, "%s_id", "employee"))));
    }

    public void fillEntryEntityQFilter(IDataModel model,int rowIndex,List<QFilter> qFilters) {
        DynamicObjectCollection entryEntity = (DynamicObjectCollection)model.getEntryEntity("entryentity");
        // rowIndex must name an existing row of entryentity.
        DynamicObject entryDY = entryEntity.get(rowIndex);
        DynamicObject contractTypeDy = (DynamicObject) entryDY.get("entrycontracttype");
        // A row without a contract type adds no type condition.
        if (!HRObjectUtils.isEmpty(contractTypeDy)) {
            qFilters.add(new QFilter("contracttype.id","=",contractTypeDy.get("id")));
        }
        String signwayObj = (String)model.getValue("signway");

        if (!HRStringUtils.isEmpty(signwayObj)) {
            String separator = ",";
            // The sign-way value is wrapped in commas, for example "2" becomes ",2,", and is then
            // matched with the ftlike operator.
            signwayObj = separator.concat(signwayObj).concat(separator);
            qFilters.add(new QFilter("signway","ftlike",signwayObj));
        }
    }
}
