/*
 * Gathers the distinct employee ids and bill ids from an array of bills once, at construction, so
 * later code can reuse them for batch queries. The constructor stores the array, then runs init to
 * fill both sets in a single pass.
 */
package kd.hr.hlcm.business.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class HLCMDataStoreUtils {
    private DynamicObject[] billArrays;
    private Set<Long> employeeIdSet;
    private Set<Long> billIdSet;
    /**
     * A null array is replaced by an empty one, so init finds no bills and both sets stay empty.
     */
    public HLCMDataStoreUtils(DynamicObject[] billArrays){
        employeeIdSet = new HashSet<>();
        billIdSet = new HashSet<>();
        if (billArrays != null) {
            this.billArrays = billArrays;
        } else {
            this.billArrays = new DynamicObject[0];
        }
        init();
    }

    private void init(){
        for (DynamicObject bill: billArrays) {
            initEmployeeIdSet(bill);
            initBillIdSet(bill);
        }
    }

    private void initEmployeeIdSet(DynamicObject bill) {
        if (employeeIdSet != null) {
            employeeIdSet.add(bill.getLong("employee.id"));
        }
    }

    private void initBillIdSet(DynamicObject bill) {
        if (billIdSet != null) {
            billIdSet.add(bill.getLong("id"));
        }
    }
    /**
     * The stored set itself is returned, not a copy, so changes made by a caller are seen by later
     * calls.
     */
    public Set<Long> getEmployeeIdSet() {
        if (employeeIdSet != null) {
            return employeeIdSet;
        }
        return new HashSet<>();
    }

    public Set<Long> getBillIdSet() {
        if (billIdSet != null) {
            return billIdSet;
        }
        return new HashSet<>();
    }
}
