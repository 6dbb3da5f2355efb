/*
 * Builds preview and download links for a contract row and hands them to the client form.
 * contractpreview and contractdownload take the current entryentity row and call
 * getPreviewOrDownloadUrl. That method prefers an existing pre-signed document path. Otherwise it
 * takes the file from the contract template history attachment or generates one from the signing
 * application, then wraps the path in a one-off attachment URL. getEntryEntity picks the row,
 * either straight from the model or by reloading the signing application, and
 * getOtherContractTypeIds supplies the contract types to skip when no contract number match
 * applies.
 */
package kd.hr.hlcm.business.domian.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class ContractTplService {

    private static final Log LOGGER = LogFactory.getLog(ContractTplService.class);

    /**
     * 是否为预置模板
     *
     * @param tplId 模板id
     * @return 返回
     */
    public static boolean checkTplIsPreData(long tplId){
        // Matches one fixed template id; every other id, including 0, yields false.
        return 1555680070209637376L == tplId;
    }

    /**
     * 预览合同
     * @param view
     */
    public static void contractpreview(IFormView view, IDataModel dataModel) {
        // Passing false as the third flag turns the generated link into a preview.do link; the
        // current entryentity row selects which contract is shown.
        String attachmentUrl = getPreviewOrDownloadUrl(true, dataModel.getEntryCurrentRowIndex("entryentity"),false,view,dataModel);
        if(HRStringUtils.isEmpty(attachmentUrl)){
            return;
        }
        String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
        view.openUrl(previewRealUrl);
    }

    /**
     * 下载合同
     * @param view
     * @param dataModel
     */
    public static void contractdownload(IFormView view,IDataModel dataModel){
        String attachmentUrl = getPreviewOrDownloadUrl(true, dataModel.getEntryCurrentRowIndex("entryentity"),true,view,dataModel);
        // A null or empty URL means no row, no template or no file could be resolved, so no
        // download action is sent to the client.
        if(HRStringUtils.isEmpty(attachmentUrl)){
            return;
        }
        String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
        IClientViewProxy clientViewProxy = (IClientViewProxy) dataModel.getService(IClientViewProxy.class);
        // The client receives the real download URL as a download action instead of having a page
        // opened, as contractpreview does.
        clientViewProxy.addAction("download", downloadRealUrl);
    }

    /**
     * 获取预览或下载合同的url
     *
     * @param view
     * @param dataModel
     * @param downloadOrPreview  true为下载，false为预览
     * @return
     */
    public static String getPreviewOrDownloadUrl(boolean isEntryEntity,int index,boolean downloadOrPreview, IFormView view, IDataModel dataModel) {
        // isEntryEntity decides whether index reads a row of the current model or the row is
        // looked up from the stored signing application; index is also reused below as the row
        // position in the reloaded contract or sign bill.
        DynamicObject entryEntity = getEntryEntity(isEntryEntity,index,dataModel);
        if (entryEntity == null) return null;
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();

        // 预览预签署合同优先从预签署合同附件中获取
        String url = attachFileServiceExt.getRealPath(entryEntity.getString("presigndocurl"));

        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        // 合同模板为空时，不能预览合同，否则会报错
        if (HRObjectUtils.isEmpty(contractTemplate))
            return null;
        // 预签署合同附件未生成时，预签署合同附件根据模版动态生成
        if (HRStringUtils.isEmpty(url)) {
            String entityId = view.getEntityId();
            DynamicObject dataEntity = dataModel.getDataEntity();
            // Contract archive forms find the file through the signing application that has the
            // record's number; any other form is treated as a signing application itself.
            boolean isContractFileForm = HRStringUtils.equals(entityId, "hlcm_contract")
                || HRStringUtils.equals(entityId,"hlcm_contractfileemp") || HRStringUtils.equals(entityId,"hlcm_contractfileother");
            if(isContractFileForm){
                DynamicObject signBill = ContractSignApplyRepository.getInstance().getByContractNumber(null,dataEntity.getString("number"));
                if(HRObjectUtils.isEmpty(signBill)){
                    // Without a signing application the contract is reloaded, and the file id
                    // comes from the first attachment of the template history referenced by the
                    // row's texthis; with no attachment url stays null.
                    DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract",null,dataEntity.getPkValue());
                    DynamicObject contractTemplateEntry = (DynamicObject)contract.getDynamicObjectCollection("entryentity").get(index);
                    // 获取合同附件
                    DynamicObject contractTemplateHis = CommonRepository.queryById("hlcm_contracttemplatehis", null, contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
                    DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(contractTemplateHis.getString("id"), "hlcm_contracttemplatehis", "ffileid");
                    url =  Stream.of(attachments).findFirst().map(attachment -> attachment.getString("ffileid")).orElse(null);
                }else {
                    // The sign bill row at the same index is passed to replaceKeywordGenContract,
                    // whose return value becomes the contract path.
                    url = ISignManageService.getInstance().replaceKeywordGenContract(signBill,signBill.getDynamicObjectCollection("entryentity").get(index),false,false);
                }
            }
            else{
                // 合同签署申请单
                DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null, dataEntity.getLong("id"));
                url = ISignManageService.getInstance().replaceKeywordGenContract(signBill, entryEntity, false, false);
            }

            url = attachFileServiceExt.getRealPath(url);
            if ( HRStringUtils.isEmpty(url) )
                return null;
            try {
                // Only this resolved path is URL-encoded; UTF-8 is always supported by Java, so
                // the catch only turns the checked exception into a system-error KDException.
                url = URLEncoder.encode(url , StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e.getMessage(), e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        }

        // The path and the view's entity id are wrapped into a disposable attachment URL, whose
        // result is handled below as a download.do link.
        DisposableUrlParam disposableUrlParam = new DisposableUrlParam(url, view.getEntityId(), 0, "47150e89000000ac");
        String downloadUrl = AttachmentServiceHelper.genCustomAttachUrl(disposableUrlParam);

        // Example: with downloadOrPreview false, a link containing download.do comes back with
        // preview.do in its place; with true it is returned untouched.
        return downloadOrPreview ? downloadUrl : HRStringUtils.replace(downloadUrl, "download.do", "preview.do");
    }


    /**
     * Returns null when no row matches, which makes getPreviewOrDownloadUrl return null as well.
     */
    private static DynamicObject getEntryEntity(boolean isEntryEntity,int index,IDataModel dataModel){
        if(isEntryEntity){
            return dataModel.getEntryRowEntity("entryentity", index);
        }
        // 合同签署申请单
        DynamicObject dy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", null, dataModel.getDataEntity().getPkValue());
        DynamicObjectCollection entryEntities = dy.getDynamicObjectCollection("entryentity");
        // Loaded before the branch, so the contract type query runs even when the FS branch
        // ignores it; outside FS the first row whose contract type is not in this set is returned.
        Set<Long> otherContractTypeIds = getOtherContractTypeIds();
        // 按合同编号匹配分录
        if (ProtocolTypeEnum.FS.getCombKey().equals(dataModel.getDataEntity().getString("protocoltype"))) {
            DynamicObject dataEntity = dataModel.getDataEntity();
            String contractNumber = dataEntity.getString("contractnumber");
            // For the FS protocol type the row whose entrycontractnumber equals the header
            // contractnumber is chosen; if several match, the first wins.
            return entryEntities.stream()
                    .filter(entry -> contractNumber.equals(entry.getString("entrycontractnumber")))
                    .findFirst()
                    .orElse(null);
        }
        else {
            // 获取第一条合同类型不属于其他合同的分录
            return entryEntities.stream()
                    .filter(entry -> !otherContractTypeIds.contains(entry.getLong("entrycontracttype.id")))
                    .findFirst()
                    .orElse(null);
        }
    }


    /**
     * Returns the ids of all hbss_contracttypes rows whose group is the OTHER category; an empty
     * set excludes nothing, so getEntryEntity then takes the first row.
     */
    public static Set<Long> getOtherContractTypeIds() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_contracttypes");
        // 查询其它合同类型
        DynamicObject[] contractTypeDys = serviceHelper.queryOriginalArray("id",
            new QFilter[]{new QFilter("group", "=", ContractTypeCatEnum.OTHER.getPkId())});

        // Collecting into a set drops duplicate ids and gives fast contains checks for the row
        // filter.
        return Arrays.stream(contractTypeDys).map(contractTypeDy -> contractTypeDy.getLong("id")).collect(Collectors.toSet());
    }
}
