/*
 * Decides whether a contract apply record includes other agreement documents, and uses that to
 * size the upload dialog. The dialog gets a fixed inline height when the answer is false, and the
 * answer is also passed to the form as a custom parameter.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.StyleCss;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 签约上传附件相关控制工具类
 */
public class SignUploadUtil {
    private static final Log LOGGER = LogFactory.getLog(SignUploadUtil.class);

    /**
     * Returns true when issignprotocol is set, with one case decided first. For a protocol type
     * other than FS with issignother set and at least one entry row, the answer is whether some
     * row's contract type group is the OTHER category. Any exception, including one from the
     * reload, is logged and rethrown as a KDException with a system error code.
     */
    public static boolean isHasOtherFs(DynamicObject dynamicObject) {
        try {
            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
            // If the object lacks any of the three fields read below, it is reloaded by its id
            // from hlcm_contractapplybase so those reads find them.
            if (!properties.containsKey("protocoltype") ||
                    !properties.containsKey("issignprotocol") ||
                    !properties.containsKey("issignother")) {
                // 数据不全则重新查询数据库
                dynamicObject = CommonRepository.queryById("hlcm_contractapplybase",
                        null, dynamicObject.getLong("id"));
            }
            String protocolType = dynamicObject.getString("protocoltype");
            if (!ProtocolTypeEnum.FS.getCombKey().equals(protocolType) &&
                    dynamicObject.getBoolean("issignother")) {
                DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
                // With no entry rows the decision falls through to the issignprotocol check.
                if (dys != null && dys.size() > 0) {
                    Optional<DynamicObject> optional = dys.stream()
                            .filter(val -> Objects.equals(Long.valueOf(ContractTypeCatEnum.OTHER.getPkId()),
                                    val.get("entrycontracttype.group.id"))).findAny();
                    return optional.isPresent();
                }
            }
            if (!dynamicObject.getBoolean("issignprotocol")) {
                return false;
            }

        } catch (Exception ex) {
            LOGGER.error("isHasOtherFs ex", ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }

        return true;
    }

    /**
     * An OpenStyle and an inline StyleCss are created and attached when absent, so the height can
     * always be set on the dialog's style.
     */
    public static void setHeight(FormShowParameter formShowParameter, DynamicObject dynamicObject) {

        OpenStyle style = formShowParameter.getOpenStyle();
        if (style == null) {
            style = new OpenStyle();
            formShowParameter.setOpenStyle(style);
        }
        StyleCss cssValue = style.getInlineStyleCss();
        if (cssValue == null) {
            cssValue = new StyleCss();
            style.setInlineStyleCss(cssValue);
        }
        boolean isHasOtherFs = isHasOtherFs(dynamicObject);
        if (!isHasOtherFs(dynamicObject)) {
            cssValue.setHeight("330px");
        }
        formShowParameter.setCustomParam("isHasOtherFs", isHasOtherFs);
    }
}
