/*
 * Scans contract sign applications whose first entry row has a sign document URL and copies that
 * document into the bill's attachments unless it is already attached. The attachment group chosen
 * depends on the bill's sign status. When the scan ends, the task switches off one fixed schedule
 * record, so it makes a single pass.
 */
package kd.hr.hlcm.business.application.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

/**
 * 修复信息 将e签宝的附件信息下载到合同上
 */
public class RepairSignAttachment extends AbstractTask {

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		//查询合同申请单
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
		//查询附件
		HRBaseServiceHelper attachmentService = new HRBaseServiceHelper("bos_attachment");
		//查询签署地址不为空的合同申请单
		QFilter qFilter = new QFilter("entryentity.presigndocurl","!="," ");
		// The filter only excludes entry URLs equal to a single space, so empty or null URLs are
		// caught by the isEmpty check below.
		DynamicObject[] contractapplybases = hrBaseServiceHelper.query("signstatus,entryentity.presigndocurl,entryentity,signdate",new QFilter[]{qFilter});
		for (DynamicObject contractapplybase : contractapplybases) {
			// Only the first entry row is read; any further entry rows are ignored.
			DynamicObject entry = contractapplybase.getDynamicObjectCollection("entryentity").get(0);
			//获得url
			String presigndocurl = entry.getString("presigndocurl");
			//获得签署日期
			Date signdate = entry.getDate("signdate");
			//获得签署状态
			String singstatus = contractapplybase.getString("signstatus");
			if(!HRStringUtils.isEmpty(presigndocurl)){
				//获得单据id
				String finterid= contractapplybase.getPkValue().toString();
				// An attachment counts as a duplicate when it has the same file id (the URL) and
				// belongs to the same bill id, which lets reruns add nothing twice.
				QFilter[] filters = new QFilter[] {new QFilter("ffileid","=",presigndocurl),new QFilter("finterid","=",finterid)};
				//查询是否有重复的附件
				boolean exists = attachmentService.isExists(filters);
				if(!exists){
					//文件名称
					int index = presigndocurl.lastIndexOf("/");
					if(index != -1){
						String fileName = presigndocurl.substring(index + 1);
						// Bills in P_SIGNED status go to the employee notify group; every other
						// status goes to the company group.
						if(HRStringUtils.equals(singstatus,SignStatusEnum.P_SIGNED.getCombKey())){
							//员工签署通知
							AttachmentUtils.writeAttachment("empsignnotify","hlcm_signattachment",
									finterid, presigndocurl, fileName,signdate);
						}else{
							//公司签署通知
							AttachmentUtils.writeAttachment("companysignnotify","hlcm_signattachment",
									finterid, presigndocurl, fileName,signdate);
						}
					}
				}
			}
		}
		//关闭定时任务
		HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper("sch_schedule");
		// Runs after every bill has been handled, so later triggers of this schedule will not run
		// the repair again.
		DynamicObject schDy = schServiceHelper.queryOne("status", "3EQ+WG/YOGMB");
		schDy.set("status", "0");
		schServiceHelper.updateOne(schDy);

	}
}
