/*
 * Switches off one record of the given entity by loading it by primary key and setting its status
 * field to "0".
 */
package kd.hr.hlcm.business.application.task.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskService {

    public static void disableTask(String entityNum, String pk){
        HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper(entityNum);
        DynamicObject schDy = schServiceHelper.queryOne("status", pk);
        schDy.set("status", "0");
        schServiceHelper.updateOne(schDy);
    }
}
