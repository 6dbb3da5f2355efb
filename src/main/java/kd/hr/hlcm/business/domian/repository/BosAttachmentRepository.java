/*
 * Reads, deletes, copies and saves bos_attachment records that are tied to a form through
 * fbilltype (the form id) and finterid (the record id as text). Copying clones each attachment
 * onto a new object, points it at another record, and gives it a fresh FNUMBER made from the
 * current time plus four random digits. repairAttach and modifyCurrAttachNum combine these steps
 * for the two contract attachment panels. getDataPanelType maps a protocol code to a contract
 * entity name.
 */
package kd.hr.hlcm.business.domian.repository;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.RandomStringUtils;

public class BosAttachmentRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("bos_attachment");
    private static final BosAttachmentRepository REPOSITORY = new BosAttachmentRepository();

    private BosAttachmentRepository() {
    }

    public static BosAttachmentRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 根据单据id 查询附件
     *
     * @param interId 单据id
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByInterId(String interId, String formId, String selectProperties) {
        // Both filters must match. Record ids are passed as strings here and below, through
        // String.valueOf, to compare with finterid.
        QFilter[] filters = {
                new QFilter("fbilltype", "=", formId),
                new QFilter("finterid", "=", interId)
        };
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    public void delAttment(QFilter[] filters) {
        SERVICE_HELPER.deleteByFilter(filters);
    }

    public DynamicObject[] queryByFilter(String selectProperties, QFilter[] filters) {
        // An empty property list loads full objects, which repairAttach and modifyCurrAttachNum
        // need because they copy or save the records afterwards.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return SERVICE_HELPER.loadDynamicObjectArray(filters);
        }
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    public List<DynamicObject> copyAtt(DynamicObject[] sourceAtt, String interId, String formId) {
        // Null or empty input gives an empty mutable list, never null.
        if (sourceAtt != null && sourceAtt.length > 0) {
            ArrayList<DynamicObject> attachments = new ArrayList<>(sourceAtt.length);
            for (DynamicObject att : sourceAtt) {
                // Each copy starts from a fresh empty object and takes the source's values. Its
                // owner and number are then replaced so it no longer points back at the source.
                DynamicObject targeAtt = SERVICE_HELPER.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(att, targeAtt);
                targeAtt.set("fbilltype", formId);
                targeAtt.set("finterid", interId);
                targeAtt.set("FNUMBER", getAttUid(att.getString("FNUMBER")));
                attachments.add(targeAtt);
            }
            return attachments;
        } else {
            return new ArrayList<>();
        }
    }

    public void saveAtt(DynamicObject[] atts) {
        SERVICE_HELPER.save(atts);
    }

    /**
     * 获取新的上传附件filename
     */
    public String getAttUid(String origUid) {
        // The result has the form rc-upload-, then randomNum(), then -1, for example
        // rc-upload-<millis><four digits>-1.
        return "rc-upload-" + randomNum() + "-1";
    }

    public String randomNum() {
        StringBuilder verifyCode = new StringBuilder();
        verifyCode.append(System.currentTimeMillis()).append(RandomStringUtils.randomNumeric(4)); // RandomStringUtils获取随机数4位
        return verifyCode.toString();
    }

    /**
     * 清空原合同的合同/附表附件，复制当前合同的合同/附表附件到原合同上
     */
    public void repairAttach(String entityId, long sourceId, long id) {
        // Only the attachmentpanel and paperattachment panels are touched; attachments in other
        // panels of either contract stay as they are.
        Set<String> pannels = Sets.newHashSet("attachmentpanel", "paperattachment");
        QFilter typeFilter = new QFilter("fbilltype", "=", entityId)
                .and("fattachmentpanel", "in", pannels);
        QFilter idFilter = new QFilter("finterid", "=", String.valueOf(sourceId));
        QFilter idCurrFilter = new QFilter("finterid", "=", String.valueOf(id));
        // 删除原合同的原有附件
        BosAttachmentRepository.getInstance().delAttment(new QFilter[]{idFilter, typeFilter});
        // 获取当前合同的附件
        DynamicObject[] sourceAtt = BosAttachmentRepository.getInstance().queryByFilter("", new QFilter[]{idCurrFilter, typeFilter});
        // The source contract's attachments were already deleted above. If the current contract
        // has none, nothing is copied, and the source is left with no attachments in these panels.
        if (sourceAtt != null && sourceAtt.length > 0) {
            // 生成附件
            List<DynamicObject> targetAtt = BosAttachmentRepository.getInstance().copyAtt(sourceAtt, String.valueOf(sourceId), entityId);
            // The copies point to sourceId and carry new numbers; they are saved in one call.
            if (!CollectionUtils.isEmpty(targetAtt)) {
                // bos_attachment
                BosAttachmentRepository.getInstance().saveAtt(targetAtt.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * 重新生成当前合同附件的编号
     */
    public void modifyCurrAttachNum(String entityId, long id) {
        Set<String> pannels = Sets.newHashSet("attachmentpanel", "paperattachment");
        QFilter typeFilter = new QFilter("fbilltype", "=", entityId)
                .and("fattachmentpanel", "in", pannels);
        QFilter idCurrFilter = new QFilter("finterid", "=", String.valueOf(id));
        // 获取当前合同的附件
        DynamicObject[] sourceAtt = BosAttachmentRepository.getInstance().queryByFilter("", new QFilter[]{idCurrFilter, typeFilter});
        if (sourceAtt != null && sourceAtt.length > 0) {
            for (DynamicObject att : sourceAtt) {
                // Only the number changes. The records keep their owner and are saved back in
                // place.
                att.set("FNUMBER", getAttUid(att.getString("FNUMBER")));
            }
            BosAttachmentRepository.getInstance().saveAtt(sourceAtt);
        }
    }

    public String getDataPanelType(String protocolType) {
        String panelType = "";
        // Codes 1, 2 and 3 map to contract entities, and any other code gives an empty string. A
        // null protocolType makes the string switch throw NullPointerException.
        switch (protocolType) {
            case "1":
                panelType = "hlcm_contract";
                break;
            case "2":
                panelType = "hlcm_contractfileemp";
                break;
            case "3":
                panelType = "hlcm_contractfileother";
                break;
            default:
                break;
        }
        return panelType;
    }
}
