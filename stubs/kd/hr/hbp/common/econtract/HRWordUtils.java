// Stand-in for the host platform's Word keyword helper: replaces the keywords of a .docx template through Apache POI
// and keeps the result in the file service. A keyword is the map key as written in the document; no PDF renderer is
// at hand, so the result stays a .docx even when PDF is asked for.
package kd.hr.hbp.common.econtract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.util.FileNameUtils;

public class HRWordUtils {
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{[^}]+}");

    /** Writes the template with its keywords replaced as the entity row's attachment and gives back its path. */
    public static String replaceWordKeyword(String wordFilePath, String wordFileName, String entityNumber, Map<String, String> keyWordMap,
            boolean isToPdf, String keyWordDouble, String appId, Object pkId) throws IOException {
        List<String> keys = new ArrayList<>(keyWordMap.keySet());
        keys.sort(Comparator.comparingInt(String::length).reversed());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(wordFilePath);
             XWPFDocument document = new XWPFDocument(in)) {
            for (XWPFParagraph paragraph : paragraphs(document)) {
                String text = paragraph.getText();
                String replaced = text;
                for (String key : keys) {
                    String value = keyWordMap.get(key);
                    replaced = replaced.replace(key, value == null ? "" : value);
                }
                List<XWPFRun> runs = paragraph.getRuns();
                if (!replaced.equals(text) && !runs.isEmpty()) {
                    // A keyword may span runs: the text goes into the first run, which keeps its format.
                    runs.get(0).setText(replaced, 0);
                    for (int i = runs.size() - 1; i > 0; i--) {
                        paragraph.removeRun(i);
                    }
                }
            }
            document.write(out);
        }
        RequestContext context = RequestContext.get();
        String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(), appId, entityNumber,
                String.valueOf(pkId), wordFileName);
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(wordFileName, path, new ByteArrayInputStream(out.toByteArray())));
    }

    /** The ${...} keywords of a .docx, in document order. */
    public static List<String> findKeywords(InputStream in) throws IOException {
        LinkedHashSet<String> keywords = new LinkedHashSet<>();
        try (XWPFDocument document = new XWPFDocument(in)) {
            for (XWPFParagraph paragraph : paragraphs(document)) {
                Matcher matcher = KEYWORD.matcher(paragraph.getText());
                while (matcher.find()) {
                    keywords.add(matcher.group());
                }
            }
        }
        return new ArrayList<>(keywords);
    }

    private static List<XWPFParagraph> paragraphs(XWPFDocument document) {
        List<XWPFParagraph> paragraphs = new ArrayList<>(document.getParagraphs());
        document.getTables().forEach(table -> table.getRows().forEach(row -> row.getTableCells()
                .forEach(cell -> paragraphs.addAll(cell.getParagraphs()))));
        document.getHeaderList().forEach(header -> paragraphs.addAll(header.getParagraphs()));
        document.getFooterList().forEach(footer -> paragraphs.addAll(footer.getParagraphs()));
        return paragraphs;
    }
}
