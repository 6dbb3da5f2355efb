/*
 * Keeps an entry row's start date, end date, period and period unit consistent while one of them
 * is edited. calcContractDurationRelatedFields is the entry point: it takes the row and the name
 * of the field that changed. It routes to periodChanged or periodDateFieldChanged, which decide
 * whether to derive a date from the period or the period from the two dates. Values are read from
 * the row DynamicObject but always written through the IDataModel given to the constructor.
 * getCalculatedDate does the date arithmetic and can also be called directly.
 */
package kd.hr.hlcm.business.domian.utils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.armor.core.util.AssertUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;

/**
 * 合同周期的计算的 entry行 助手（可以在插件和工具类中调用）
 */
public class ContractDurationCalculateEntryHelper	{
    private static final Log LOGGER = LogFactory.getLog(ContractDurationCalculateHelper.class);
    /**
     * These fixed day lengths turn fractional years, months and weeks into days and turn a day
     * count back into a period. PERIOD_SCALE keeps one decimal place in derived periods.
     */
    private static final int WEEK_DAYS = 7;
    private static final int YEAR_DAYS = 365;
    private static final int MONTH_DAYS = 30;
    private static final int PERIOD_SCALE = 1;

    /**
     * Only a change to one of these four row fields leads to a recalculation. Any other name
     * returns at once.
     */
    private static final Set<String> PROPERTY_NAMESET_NEEDCALC = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("entryperiod", "entrystartdate", "entryperiodunit", "entryenddate")));

    /**
     * Every computed value is written here with setValue by field name, not into the row object
     * passed to the methods.
     */
    private IDataModel model;

    public ContractDurationCalculateEntryHelper(IDataModel model) {
        this.model = model;
    }

    /**
     * 计算合同周期的相关字段值
     *
     * @param dynamicObject 操作的动态对象
     * @param propertyNameChanged 变动的属性值名称
     */
    public void calcContractDurationRelatedFields(DynamicObject dynamicObject, String propertyNameChanged) {
        if (!PROPERTY_NAMESET_NEEDCALC.contains(propertyNameChanged)) {
            return;
        }
        //已经删除clear了return
        boolean isPropertyChangedEmpty = HRObjectUtils.isEmpty(dynamicObject.get(propertyNameChanged));
        // Clearing a field leaves an empty value and stops here, so deleting a date or the period
        // never blanks or changes the other fields.
        if (isPropertyChangedEmpty) {
            return;
        }

        switch (propertyNameChanged) {
            // A new start date moves the end date when the period is positive and otherwise
            // recomputes the period. A new end date only fills a period that is empty or zero and
            // never moves the start date.
            case "entrystartdate":
                periodDateFieldChanged(dynamicObject, CalculateFieldEnum.END_DATE);
                break;
            case "entryperiodunit":
            case "entryperiod":
                periodChanged(dynamicObject);
                break;
            case "entryenddate":
                periodDateFieldChanged(dynamicObject, CalculateFieldEnum.START_DATE);
                break;
            default:
                break;
        }
    }

    private void periodChanged(DynamicObject dynamicObject) {

        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");
        boolean isEmptyStartDateAndEndDate = HRObjectUtils.isEmpty(startDate) && HRObjectUtils.isEmpty(endDate);
        //开始时间和结束时间至少有一个有值且期限不为空、不为零时才计算另一个日期
        BigDecimal period = dynamicObject.getBigDecimal("entryperiod");
        // A zero or empty period, or a row with neither date, leaves the row unchanged.
        if (isEmptyStartDateAndEndDate || HRObjectUtils.isEmpty(period) || BigDecimal.ZERO.compareTo(period) == 0) {
            return;
        }


        // The start date takes priority. If it is present, the end date is recomputed from it even
        // when an end date already exists. Otherwise the start date is derived backwards from the
        // end date, which must be present here.
        if (!HRObjectUtils.isEmpty(startDate)) {
            calculateStartDateOrEndDate(dynamicObject, CalculateFieldEnum.END_DATE);
        } else {
            calculateStartDateOrEndDate(dynamicObject, CalculateFieldEnum.START_DATE);
        }


    }

    /**
     * 合同周期的日期如开始日期、结束日期是否有变化
     *
     * @param dynamicObject 操作的动态对象
     * @param calculateField 需要计算的字段
     */
    private void periodDateFieldChanged(DynamicObject dynamicObject, CalculateFieldEnum calculateField) {
        BigDecimal period = dynamicObject.getBigDecimal("entryperiod");
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");
        switch (calculateField) {
            case START_DATE:
                // This branch is reached when the end date changed. The period is derived only
                // when a start date exists and the period is empty or zero.
                if (!HRObjectUtils.isEmpty(startDate) && (HRObjectUtils.isEmpty(period) || period.compareTo(BigDecimal.ZERO) == 0)) {
                    calculateContractDurationAndSetVal(dynamicObject);
                }
                break;
            case END_DATE:

                // A zero or negative period does not move the end date. It falls through to
                // recomputing the period from both dates when an end date exists.
                if (!HRObjectUtils.isEmpty(period) && period.compareTo(BigDecimal.ZERO) > 0) {
                    calculateStartDateOrEndDate(dynamicObject, calculateField);
                } else if (Objects.nonNull(endDate)) {
                    calculateContractDurationAndSetVal(dynamicObject);
                } else {
                    LOGGER.info("period|{}", period);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据合同时长的发生变化或者其他字段值，计算开始日期/结束日期
     *
     * @param dynamicObject 当前单据对象
     * @param calculateField 需要计算的字段名称
     */
    private void calculateStartDateOrEndDate(DynamicObject dynamicObject, CalculateFieldEnum calculateField) {
        int periodUnit = dynamicObject.getInt("entryperiodunit");
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        BigDecimal period = dynamicObject.getBigDecimal("entryperiod");
        // An EMPTY unit or an empty period stops here without any write. The known date is always
        // the one opposite the field being computed.
        if (unitEnumByOrdinal == DateTimeUnitEnum.EMPTY || calculateField == CalculateFieldEnum.EMPTY
                || HRObjectUtils.isEmpty(period)) {
            return;
        }


        Date firstDate;
        Date result;
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");
        String field;
        switch (calculateField) {
            case START_DATE:
                firstDate = endDate;
                field = "entrystartdate";
                break;
            case END_DATE:
                firstDate = startDate;
                field = "entryenddate";
                break;
            default:
                return;
        }

        result = getCalculatedDate(unitEnumByOrdinal, period, firstDate, calculateField);
        model.setValue(field, result);

    }

    /**
     * @Description 根据周期的时长单位 、和时间段的某一天，求另外的一个日期  period  和 firstDate 必须是同一个行上面的值
     * @param periodUnit  周期的时长单位
     * @param period  周期的时长数量
     * @param firstDate  已知该行上的任意一个日期值
     * @param calculateField 正向计算（结束日期计算）或者反向计算（开始日期计算）
     * @return Date 计算出来的日期
     */
    public Date getCalculatedDate(DateTimeUnitEnum periodUnit, BigDecimal period, Date firstDate, CalculateFieldEnum calculateField) {
        // All three inputs must be non-null. The callers in this class guarantee this because they
        // reach here only when the opposite date is present.
        AssertUtil.notNull(periodUnit, "periodUnit cannot be null!");
        AssertUtil.notNull(period, "period cannot be null!");
        AssertUtil.notNull(firstDate, "secondDate cannot be null!");
        Date result;
        Date firResult;
        // An offset of -1 makes the end date inclusive. For START_DATE, the period is negated and
        // the offset becomes +1. One year forward from a date D ends one day before D plus one
        // year, and going backward from that end date returns D.
        int offsetDay = -1;

        switch (calculateField) {
            case START_DATE:
                period = BigDecimal.ZERO.subtract(period);
                offsetDay = (0 - offsetDay);
                break;
            case END_DATE:
                break;
            default:
                throw new KDBizException("CalculateFieldEnum is incorrect!");
        }
        // intValue truncates toward zero, so the fraction keeps the sign of the period. For
        // example, -1.5 splits into -1 and -0.5.
        int periodIntegerPart = period.intValue();
        BigDecimal periodFractionalPart = period.subtract(new BigDecimal(periodIntegerPart));
        switch (periodUnit) {
            case YEAR:
                result = HRDateTimeUtils.addYear(firstDate, periodIntegerPart);
                // Exactly 0.5 adds six calendar months, -0.5 (going backward) takes them off. Other
                // fractions use 365 days: 1.3 years adds one year plus 0.3×365=109.5, rounded half
                // up to 110 days.
                if (periodFractionalPart.abs().compareTo(new BigDecimal("0.5")) == 0) {
                    firResult = HRDateTimeUtils.addMonth(result, 6 * periodFractionalPart.signum());
                } else {
                    int remainderYearDays = periodFractionalPart.multiply(new BigDecimal(YEAR_DAYS)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    firResult = HRDateTimeUtils.addDay(result, remainderYearDays);
                }
                break;
            case MONTH:
                result = HRDateTimeUtils.addMonth(firstDate, periodIntegerPart);
                // The fractional month uses 30 days. 1.5 months adds one month plus 15 days, and
                // the final offset leaves one month plus 14 days.
                int remainderMonthDays = periodFractionalPart.multiply(BigDecimal.valueOf(MONTH_DAYS)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                firResult = HRDateTimeUtils.addDay(result, remainderMonthDays);
                break;
            case WEEK:
                // The whole week count is turned into days with ROUND_UP, which rounds away from
                // zero. 1.1 weeks gives 7.7, then 8 days, and the inclusive end is 7 days after
                // the start.
                int weekResult = period.multiply(new BigDecimal(WEEK_DAYS)).setScale(0, BigDecimal.ROUND_UP).intValue();
                firResult = HRDateTimeUtils.addDay(firstDate, weekResult);
                break;
            case DAY:
                // ROUND_UP turns 2.3 days into 3, so the inclusive end date is 2 days after the
                // start.
                int dayResult = period.setScale(0, BigDecimal.ROUND_UP).intValue();
                firResult = HRDateTimeUtils.addDay(firstDate, dayResult);
                break;
            default:
                throw new KDBizException("periodUnit is incorrect!");
        }

        return HRDateTimeUtils.addDay(firResult, offsetDay);

    }

    /**
     * 通过公式计算出期限
     *
     * @param dynamicObject 当前单据对象
     */
    private void calculateContractDurationAndSetVal(DynamicObject dynamicObject) {
        int periodUnit = dynamicObject.getInt("entryperiodunit");
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        BigDecimal daysDiff;
        switch (unitEnumByOrdinal) {
            case YEAR:
                // The inclusive day count is the dateDiff day difference plus one, divided by the
                // unit length to one decimal place, rounded half up. A difference of 44 gives 45
                // days: 1.5 months, 6.4 weeks, or 0.1 years.
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate))
                        .add(BigDecimal.valueOf(1L)).divide(BigDecimal.valueOf(YEAR_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case MONTH:
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate))
                        .add(BigDecimal.valueOf(1L)).divide(BigDecimal.valueOf(MONTH_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case WEEK:
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate))
                        .add(BigDecimal.valueOf(1L)).divide(BigDecimal.valueOf(WEEK_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case DAY:
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1L));
                break;
            default:
                // An EMPTY or unknown unit returns without writing a period.
                return;
        }
        // A count of zero or less, when the end date is before the start date, is stored as zero,
        // never as a negative period.
        if (BigDecimal.ZERO.compareTo(daysDiff) >= 0) {
            model.setValue("entryperiod", BigDecimal.ZERO);
        } else {
            model.setValue("entryperiod", daysDiff);
        }


    }

    /**
     * 计算合同周期的计算枚举类型
     * <p>
     * 类型暂分为三种
     * 1,空
     * 2,开始时间
     * 3，结束时间
     */
    public enum CalculateFieldEnum {
        /**
         * 空
         */
        EMPTY,
        /**
         * 计算开始时间
         */
        START_DATE,
        /**
         * 计算结束时间
         */
        END_DATE;
    }


}
