/*
 * Tests whether two date ranges share at least one day, treating a missing end date as the system
 * maximum date, so that range is open-ended.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Date;
import java.util.Optional;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 合同日期帮助类
 */
public class HLCMDateUtils {
    /**
     * 是否有交叉日期
     * @param startDate0 起始日期1
     * @param endDate0   结束时日期1
     * @param startDate  起始日期2
     * @param endDate    结束时日期2
     * @return 返回是否有交叉日期
     */
    public static boolean rangesOverlap(Date startDate0, Date endDate0, Date startDate, Date endDate) {
        // Both ends count as inclusive because before is strict. The ranges 1–10 and 10–20
        // overlap, since neither end falls before the other range's start.
        Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
        Date newEndDate0 = Optional.ofNullable(endDate0).orElse(sysMaxDate);
        Date newEndDate = Optional.ofNullable(endDate).orElse(sysMaxDate);

        // 有空值肯定不交叉
        if(startDate0 == null || startDate == null){
            // A range with no start is never taken to overlap anything.
            return false;
        }

        // 比过去结束早 self start<pre end
        // 比过去开始晚 self end >pre start
        return !(newEndDate0.before(startDate) || newEndDate.before(startDate0));
    }
}
