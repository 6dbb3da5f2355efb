/*
 * Calls ContractTplService.contractdownload and contractpreview on a contract view and checks the
 * URL that Recorder captured. The file path is built under FileService.ROOT. Without a sign bill
 * the template file is offered URL-encoded. A preset presigndocurl is used as given. A row without
 * a contract template records nothing for either call.
 */
package kd.hr.hlcm.business.domian.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import standin.Jobs;
import standin.Recorder;
import standin.StandInView;
import standin.Store;

public class ContractTplServiceTest {
    /**
     * Common prefix of the download and preview URLs.
     */
    private static final String URL = "http://localhost/hr/attachment/";

    private static String path(String name) {
        // Builds the path from FileService.ROOT, so the expected string matches the service's path
        // on any platform separator.
        return new File(FileService.ROOT, name).getPath();
    }

    @Test
    public void aContractWithoutSignBillOffersItsTemplateFile() throws Exception {
        // In the template case the path appears UTF-8 URL-encoded after path=.
        String file = URLEncoder.encode(path("templates/labour-contract-v1.docx"), "UTF-8");
        Jobs.run("l2-tpl", "call", ContractTplService.class.getName(), "contractdownload", "@view", "@model");
        // Index 1 is the second recorded line; the client action is expected there rather than
        // first.
        assertEquals("form: client action download " + URL + "download.do?path=" + file, Recorder.lines().get(1));
        Jobs.run("l2-tpl", "call", ContractTplService.class.getName(), "contractpreview", "@view", "@model");
        assertEquals("form: openUrl " + URL + "preview.do?path=" + file, Recorder.lines().get(1));
    }

    @Test
    public void aPreSignedFileIsTakenAsItIsAndARowWithoutTemplateGivesNothing() throws Exception {
        // Loads the data into Store directly, so the contract can be edited in memory before the
        // service sees it.
        Store.load(Jobs.data("l2-tpl"));
        Recorder.clear();
        DynamicObject contract = Store.load("hlcm_contract", 2201L);
        DynamicObject row = contract.getDynamicObjectCollection("entryentity").get(0);
        // A preset presigndocurl replaces the template file. The expected URL uses path() without
        // encoding, so the value is passed as it is.
        row.set("presigndocurl", "signed/HT-2201.pdf");
        StandInView view = new StandInView(contract);
        ContractTplService.contractpreview(view, view.getModel());
        assertEquals("form: openUrl " + URL + "preview.do?path=" + path("signed/HT-2201.pdf"), Recorder.lines().get(1));

        Recorder.clear();
        // With the row's contract template cleared, neither call records any line, even though
        // presigndocurl is still set.
        row.set("contracttemplate", null);
        ContractTplService.contractdownload(view, view.getModel());
        assertEquals(Collections.emptyList(), Recorder.lines());
        ContractTplService.contractpreview(view, view.getModel());
        assertEquals(Collections.emptyList(), Recorder.lines());
    }
}
