/*
 * Writes operation log entries through the log service. A form show parameter is first resolved to
 * the entity being worked on and the business app that owns it. Those ids, the operation name and
 * the description then go into a log record. The deprecated overload stores a plain description
 * text. The newer overloads take an operation key and a multi-language description enum with
 * placeholder arguments.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.log.service.LogServiceImpl;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class OperationLogUtils {

	@Deprecated
	public static void writeLog(FormShowParameter showParameter, String opName, String opDescription) {
		String entityTypeId = getEntityTypeId(showParameter);
		String appId = showParameter.getCheckRightAppId();
		// If the parameter carries a permission-check app id, that app's id is read from the app
		// metadata cache. Otherwise the owning app is looked up from the entity's form number.
		String bizAppId = StringUtils.isBlank(appId) ? BizAppServiceHelp.getAppIdByFormNum(entityTypeId): AppMetadataCache.getAppInfo(appId).getId();
		AppLogInfo appLogInfo = new AppLogInfo();
		appLogInfo.setBizAppID(bizAppId);
		appLogInfo.setBizObjID(entityTypeId);
		appLogInfo.setOpName(opName);
		appLogInfo.setOpDescription(opDescription);
		ILogService logService = new LogServiceImpl();
		logService.addLog(appLogInfo);
	}

	/**
	 * 记录日志
	 * @param showParameter 表单显示参数
	 * @param opKey 操作唯一标识
	 * @param opName 操作显示名称
	 * @param opDescription 操作描述，传枚举
	 * @param args 可选参数，操作描述中的占位符参数，内容为单据编号、变更的字段等
	 */
	public static void writeLog(FormShowParameter showParameter, String opKey, String opName, MultiLangEnumBridge opDescription, String... args) {
		String entityTypeId = getEntityTypeId(showParameter);
		String appId = showParameter.getCheckRightAppId();
		// Same app resolution as the deprecated overload, after which the work is handed to the
		// id-based overload.
		String bizAppId = StringUtils.isBlank(appId) ? BizAppServiceHelp.getAppIdByFormNum(entityTypeId) : AppMetadataCache.getAppInfo(appId).getId();

		writeLog(bizAppId, entityTypeId, opKey, opName, opDescription, args);
	}

	/**
	 * 记录日志
	 * @param appId 业务应用标识
	 * @param entityNum 业务实体标识
	 * @param opKey 操作唯一标识
	 * @param opName 操作显示名称
	 * @param opDescription 操作描述，传枚举
	 * @param args 可选参数，操作描述中的占位符参数，内容为单据编号、变更的字段等
	 */
	public static void writeLog(String appId, String entityNum, String opKey, String opName, MultiLangEnumBridge opDescription, String... args) {
		// OpLogAppInfo stores the operation key with its name, and the description enum with its
		// placeholder arguments, in place of plain strings.
		OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
		opLogAppInfo.setBizAppID(appId);
		opLogAppInfo.setBizObjID(entityNum);
		opLogAppInfo.setOpName(opKey, opName);
		opLogAppInfo.setOpDesc(opDescription, args);
		// A new log service instance is created for every entry.
		ILogService logService = new LogServiceImpl();
		logService.addLog(opLogAppInfo);
	}

	/**
	 * 获取实体类型ID，处理列表（ListShowParameter）、单据（BillShowParameter）和移动表单（MobileFormShowParameter）
	 * @param showParameter 表单显示参数
	 * @return 实体类型ID
	 */
	public static String getEntityTypeId(FormShowParameter showParameter) {
		String entityTypeId;
		if (showParameter instanceof ListShowParameter) {
			// For a list, the entity comes from the bill form the list shows. If that form id is
			// blank, the list's own form id is used instead.
			String formId = ((ListShowParameter) showParameter).getBillFormId();
			if (StringUtils.isBlank(formId))
				entityTypeId = showParameter.getFormId();
			else
				entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
		} else if (showParameter instanceof BillShowParameter || showParameter instanceof MobileFormShowParameter) {
			// Bill and mobile forms take the entity type id from their own form config.
			entityTypeId = showParameter.getFormConfig().getEntityTypeId();
		} else {
			// Any other form uses its form id as the entity id.
			entityTypeId = showParameter.getFormId();
		}

		return entityTypeId;
	}


}
