/*
 * Runs RepairSignAttachment once through Jobs and checks the attachment rows it wrote. It also
 * checks that the first sch_schedule row ends with status "0".
 */
package kd.hr.hlcm.business.application.task;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

import standin.Jobs;

public class RepairSignAttachmentTest {
    @Test
    public void attachesMissingSignDocumentsByStatusOnceThenStopsItsSchedule() throws Exception {
        Jobs.run("h6", "task", RepairSignAttachment.class.getName());
        // Each attachment row becomes "finterid panel name extension", and the list is sorted so
        // write order does not matter. Contract 603 has an empty extension, so its string ends in
        // a space.
        assertEquals(Arrays.asList("601 empsignnotify HT-601.v2.pdf pdf", "602 companysignnotify HT-602.pdf pdf", "603 companysignnotify HT-603.pdf "),
                Jobs.rows("bos_attachment").stream().map(dy -> dy.getString("finterid") + " " + dy.getString("fattachmentpanel") + " "
                        + dy.getString("fattachmentname") + " " + dy.getString("fextname")).sorted().collect(Collectors.toList()));
        assertEquals("0", Jobs.rows("sch_schedule").get(0).getString("status"));
    }
}
