// Stand-in for the host platform's attachment service: attachment rows live in the store (bos_attachment),
// their files in the file service's local folder; download URLs carry the file path.
package kd.bos.servicehelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import standin.Recorder;
import standin.Store;

public class AttachmentServiceHelper {
    private static final String BOS_ATTACHMENT = "bos_attachment";
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** The attachments of one record's panel, as the attachment panel shows them. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panel) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : Store.query(BOS_ATTACHMENT, new QFilter("fbilltype", "=", formId),
                new QFilter("finterid", "=", String.valueOf(pkId)), new QFilter("fattachmentpanel", "=", panel))) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", row.getPkValue());
            map.put("uid", row.get("FNUMBER"));
            map.put("name", row.get("fattachmentname"));
            map.put("type", row.get("fextname"));
            map.put("size", row.get("fattachmentsize"));
            map.put("createdate", row.get("fcreatetime"));
            map.put("url", downloadUrl(encode(row.getString("ffileid"))));
            list.add(map);
        }
        return list;
    }

    public static String generateUid() {
        return "rc-upload-" + System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
    }

    /** Saves the uploaded files of each panel (panel key to list of file maps) to the record. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String entity, Object pkId, String appId, Map<String, Object> panels) {
        panels.forEach((panel, files) -> upload(entity, pkId, panel, (List<Map<String, Object>>) files));
    }

    public static void upload(String entity, Object pkId, String panel, List<Map<String, Object>> files) {
        for (Map<String, Object> file : files) {
            String path = FileService.file((String) file.get("url")).getPath();
            DynamicObject row = Store.create(BOS_ATTACHMENT);
            row.set("fbilltype", entity);
            row.set("finterid", String.valueOf(pkId));
            row.set("fattachmentpanel", panel);
            row.set("ffileid", path);
            row.set("fattachmentname", file.get("name"));
            row.set("faliasfilename", file.get("name"));
            row.set("fextname", file.get("type"));
            row.set("fattachmentsize", file.get("size"));
            row.set("FNUMBER", file.get("uid"));
            row.set("fcreatetime", new Date());
            row.set("fcreatemen", RequestContext.get().getCurrUserId());
            Store.save(row);
            Recorder.record("Attachment", "attach " + path + " to " + entity + " " + pkId + " " + panel);
        }
    }

    public static void batchRemove(String entity, List<Object> pkIds) {
        List<String> ids = pkIds.stream().map(String::valueOf).collect(Collectors.toList());
        int removed = Store.delete(BOS_ATTACHMENT, new QFilter("fbilltype", "=", entity), new QFilter("finterid", "in", ids));
        Recorder.record("Attachment", "remove " + removed + " attachments of " + entity + " " + ids);
    }

    public static String genCustomAttachUrl(DisposableUrlParam param) {
        Recorder.record("Attachment", "one-off URL " + param);
        return downloadUrl(param.getUrl());
    }

    private static String downloadUrl(String path) {
        return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + path;
    }

    private static String encode(String path) {
        try {
            return path == null ? "" : URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
