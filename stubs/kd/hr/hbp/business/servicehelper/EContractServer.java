// Stand-in for the hrcs e-signing server (IHRCSEContractService): signing tasks are numbered from the request,
// their pages are the callers' own front URLs and their documents are the sign bills' contract files in the store.
package kd.hr.hbp.business.servicehelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import standin.Store;

class EContractServer {
    static Object call(String method, Object[] args) {
        switch (method) {
            case "toSign": {
                SignReqParam request = (SignReqParam) args[0];
                return task(request.getContractNo() + "-" + request.getExtParam().get("entryId"), request);
            }
            case "abolish":
                return task(args[0] + "-abolish", (SignReqParam) args[1]);
            case "signNew":
                return task((String) args[1], (SignReqParam) args[0]);
            case "getPrevAndDownNew": {
                SignRespParam response = new SignRespParam();
                response.setContractNo((String) args[1]);
                for (DynamicObject entry : entries((String) args[1])) {
                    response.getSealInfo().getDownloadUrlList().add("docId:" + entry.getString("presigndocurl"));
                }
                return response;
            }
            case "getBatchSignUrl": {
                SignRespParam response = new SignRespParam();
                response.setHandSignUrl(decode((String) ((Map<?, ?>) args[0]).get("redirectUrl")));
                return response;
            }
            case "cancelNew":
                return !entries((String) args[1]).isEmpty();
            case "contSubjectExistsNew":
                return lawEntity((SignReqParam) args[0]) != null;
            case "checkSealExists":
                return lawEntity((SignReqParam) args[0]) != null ? ""
                        : "no seal for law entity " + ((SignReqParam) args[0]).getLawEntityId();
            case "isSupportMergeSign":
                // This stand-in serves getBatchSignUrl, so merged signing is supported.
                return Boolean.TRUE;
            default:
                throw HRMServiceHelper.unsupported("IHRCSEContractService." + method);
        }
    }

    /** A signing task: its number, the signer's page (the caller's own front URL, else the first file) and files. */
    private static SignRespParam task(String contractNo, SignReqParam request) {
        SignRespParam response = new SignRespParam();
        response.setContractNo(contractNo);
        String page = decode(request.getHandSignFrontUrl());
        response.setHandSignUrl(page != null || request.getFiles().isEmpty() ? page : request.getFiles().values().iterator().next());
        response.getSealInfo().getDownloadUrlList().addAll(request.getFiles().values());
        return response;
    }

    /** The sign bill entry rows bound to the signing task, in bill order. */
    private static List<DynamicObject> entries(String contractNo) {
        List<DynamicObject> entries = new ArrayList<>();
        for (DynamicObject bill : Store.query("hlcm_contractapplybase", new QFilter("entryentity.contractno", "=", contractNo))) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                if (contractNo.equals(entry.getString("contractno"))) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    private static DynamicObject lawEntity(SignReqParam request) {
        Long id = request.getLawEntityId();
        return id == null || id == 0L ? null : Store.load("hbss_lawentity", id);
    }

    private static String decode(String url) {
        try {
            return url == null ? null : URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
