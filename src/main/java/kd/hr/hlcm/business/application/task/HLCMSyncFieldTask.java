/*
 * Runs a person-info sync limited by employee number, by a creation-time window, or by either of
 * them, as given in the job parameters. parseFilter turns empnumber and createtime_range into one
 * QFilter, and execute passes it to ISyncPersonInfoService, then logs the elapsed milliseconds.
 */
package kd.hr.hlcm.business.application.task;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;

/**
 * <b>描述：</b>按员工编号或创建时间范围同步人员信息
 */
public class HLCMSyncFieldTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(HLCMSyncFieldTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params)
            throws KDException{
        LOGGER.info("start to sync personInfo");
        long start = System.currentTimeMillis();
        QFilter filter = parseFilter(params);
        ISyncPersonInfoService.getInstance().syncPersonInfoByFilter(filter);
        LOGGER.info("sync personInfo success cost|{}ms", System.currentTimeMillis() - start);
    }

    private QFilter parseFilter(Map<String, Object> params) {
        String empNumber = (String) params.get("empnumber");
        String createTimeRange = (String) params.get("createtime_range");
        // At least one parameter is required; with both empty, the job fails before any sync.
        if (HRStringUtils.isEmpty(empNumber) && HRStringUtils.isEmpty(createTimeRange)) {
            throw new KDBizException("empnumber and createtime_range  must not all empty");
        }

        List<QFilter> filters = Lists.newArrayListWithCapacity(2);
        if (HRStringUtils.isNotEmpty(empNumber)) {
            // Splits the trimmed value on commas, keeps the non-empty pieces, trims each one and
            // deduplicates; for example, "A01,,A02 ,A01" becomes {A01, A02}.
            String[] split = HRStringUtils.split(HRStringUtils.trim(empNumber), ',');
            Set<String> empNumbers = Stream.of(split)
                    .filter(HRStringUtils::isNotEmpty)
                    .map(HRStringUtils::trim)
                    .collect(Collectors.toSet());
            filters.add(new QFilter("empnumber", "in", empNumbers));
        }
        if (HRStringUtils.isNotEmpty(createTimeRange)) {
            // Expects "start~end"; anything other than exactly two parts fails the assertion. Both
            // bounds are trimmed, parsed by HRDateTimeUtils.parseDate and applied inclusively.
            String[] split = HRStringUtils.split(createTimeRange, "~");
            Assert.isTrue(split.length == 2, "split length is not 2");
            try {
                Date startCreateDate = HRDateTimeUtils.parseDate(HRStringUtils.trim(split[0]));
                Date endCreateDate = HRDateTimeUtils.parseDate(HRStringUtils.trim(split[1]));
                filters.add(new QFilter("createtime", ">=", startCreateDate)
                    .and(new QFilter("createtime", "<=", endCreateDate)));
            } catch (ParseException exp) {
                // A ParseException on either date is logged and reported as a format error.
                LOGGER.error("ParseException", exp);
                throw new KDBizException("param createtime_range format error");
            }
        }
        // Filters are joined with or, so when both parameters are given, a person matching either
        // the numbers or the time window is synced. After the guard above, one of the branches has
        // always added a filter.
        return filters.stream().reduce((f1, f2)-> f1.or(f2))
            .orElseThrow(() -> new KDBizException("unknow error"));
    }
}
