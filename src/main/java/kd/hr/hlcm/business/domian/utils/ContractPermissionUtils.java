/*
 * Checks the current user's permissions on the hlcm_invalicontract entity of the hlcm app. Each
 * check method shows an error notification on the given view when the check fails and returns the
 * result, so callers can stop the action on false. checkPermission is the shared path and can also
 * be called directly for any app, entity and permission item.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description: 合同(协议)权限校验帮助类
 */
public class ContractPermissionUtils {

	/**
	 * Only static members are used, so instances are not created.
	 */
	private ContractPermissionUtils() {
	}

	private static String PERMITEM_VIEW = "47150e89000000ac";
	private static String PERMITEM_NEW = "47156aff000000ac";
	private static String PERMITEM_EXPORT = "4730fc9f000004ae";
	private static String PERMITEM_CANCEL = "4730fc9f000028ae";

	/**
	 * The query, add, export and cancel checks differ only in the permission item and the
	 * notification text.
	 */
	public static boolean checkQueryPermission(IFormView formView){
		boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_VIEW);
		if(!isPass){
			formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“查询”权限，请联系管理员。", "ContractPermissionUtils_0", "hr-hlcm-business", new Object[0]));
		}
		return isPass;
	}

	public static boolean checkAddPermission(IFormView formView){
		boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_NEW);
		if(!isPass){
			formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“新增”权限，请联系管理员。", "ContractPermissionUtils_1", "hr-hlcm-business", new Object[0]));
		}
		return isPass;
	}

	public static boolean checkExportPermission(IFormView formView){
		boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_EXPORT);
		if(!isPass){
			formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“删除”权限，请联系管理员。", "ContractPermissionUtils_2", "hr-hlcm-business", new Object[0]));
		}
		return isPass;
	}

	public static boolean checkCancelPermission(IFormView formView){
		boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_CANCEL);
		if(!isPass){
			formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“取消作废”权限，请联系管理员。", "ContractPermissionUtils_3", "hr-hlcm-business", new Object[0]));
		}
		return isPass;
	}

	public static boolean checkPermission(String appId, String entityNum, String permItemId){
		// The user is always taken from the current request context, not from the view.
		return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId);
	}
}
