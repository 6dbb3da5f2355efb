/*
 * Tests how ContractRecordCardUtils lays out contract history cards. showHisCardList fills
 * numbered flex panels with successor versions, newest first, and then with predecessors.
 * getHisCon walks the oldcontract chain and collects the versions that match a filter.
 * showOtherHisCardList shows the no-data panel when a contract has no other agreements.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;
import standin.StandInView;
import standin.Store;

public class ContractRecordCardUtilsTest {
    @Test
    public void historyCardsShowSuccessorsNewestFirstThenPredecessors() throws Exception {
        Jobs.run("l15", "call", ContractRecordCardUtils.class.getName(), "showHisCardList", "@view", "null");
        // Reduces each showForm line to its container and contract number, so "... in createFlex1
        // ... contractNumber=HT-1505 ..." becomes "createFlex1 HT-1505".
        List<String> cards = Recorder.lines().stream().filter(line -> line.startsWith("form: showForm"))
                .map(line -> line.replaceAll(".* in (\\S+) .*contractNumber=(\\S+).*", "$1 $2")).collect(Collectors.toList());
        assertEquals(Arrays.asList("createFlex1 HT-1505", "createFlex2 HT-1503", "createFlex3 HT-1501", "createFlex4 HT-1500"), cards);
        // an open-ended version without an end date shows no period
        assertEquals(1, Recorder.lines().stream().filter(line -> line.contains(" period=--")).count());
    }

    @Test
    public void hiddenVersionsAreSkippedButWalkedThroughAndEmptyTabsShowTheirOwnPanel() throws Exception {
        Store.load(Jobs.data("l15"));
        Recorder.clear();
        List<DynamicObject> found = new ArrayList<>();
        // Starting from the old contract of 1502, the filter leaves out HT-1501, yet the walk goes
        // on past it to HT-1500. A filtered version therefore does not cut the chain.
        ContractRecordCardUtils.getInstance().getHisCon(new QFilter("number", "!=", "HT-1501"),
                Store.load("hlcm_contract", 1502L).getDynamicObject("oldcontract"), found);
        assertEquals(Arrays.asList("HT-1500"), found.stream().map(row -> row.getString("number")).collect(Collectors.toList()));

        // a contract with no other agreements shows the empty panel of its own tab
        ContractRecordCardUtils.getInstance().showOtherHisCardList(new StandInView(Store.load("hlcm_contract", 1503L)), null);
        assertEquals(Arrays.asList("form: visible true [nodataother]"), Recorder.lines());
    }
}
