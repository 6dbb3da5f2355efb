/*
 * Keeps the contract term fields on a form model (start date, end date, and period with its unit)
 * consistent when one of them changes. calcContractDurationRelatedFields decides which value to
 * derive from the changed field. Then either calculateStartDateOrEndDate moves the other date by
 * the period through getCalculatedDate, or calculateContractDurationAndSetVal turns the two dates
 * into a period. All state lives in the model's data entity, so the shared instance holds nothing
 * between calls. Both directions count the term as including its first and last day.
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

public class ContractDurationCalculateHelper {
    private static final Log LOGGER = LogFactory.getLog(ContractDurationCalculateHelper.class);

    /**
     * Fixed day counts per unit. They convert the fractional part of a period into days when a
     * date is derived, and the whole day span into a period when the period is derived.
     */
    private static final int WEEK_DAYS = 7;
    private static final int YEAR_DAYS = 365;
    private static final int MONTH_DAYS = 30;
    /**
     * Number of decimal places kept when a period is derived from dates in years, months or weeks.
     */
    private static final int PERIOD_SCALE = 1;

    /**
     * Only changes to these four fields trigger any recalculation; every other property name
     * returns at once.
     */
    private static final Set<String> PROPERTY_NAMESET_NEEDCALC = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("period", "startdate", "periodunit","enddate")));

    /**
     * Single shared instance, which works because the class keeps no per-call state and reads
     * everything from the model passed in.
     */
    private static final ContractDurationCalculateHelper CONTRACT_DURATION_CALCULATE_HELPER = new ContractDurationCalculateHelper();
    public static ContractDurationCalculateHelper getInstance(){
        return CONTRACT_DURATION_CALCULATE_HELPER;
    }

    public void calcContractDurationRelatedFields(IDataModel model, String propertyNameChanged){
        if(!PROPERTY_NAMESET_NEEDCALC.contains(propertyNameChanged)){
            return;
        }
        DynamicObject dynamicObject = model.getDataEntity();
        // A cleared field triggers nothing, so clearing a date or the period leaves the other
        // fields as they are.
        boolean isPropertyChangedEmpty = HRObjectUtils.isEmpty(dynamicObject.get(propertyNameChanged));
        if(isPropertyChangedEmpty){
            return;
        }
        // The argument names the field being derived or checked: an end date change may fill the
        // period from the dates, and a start date change may fill the end date.
        switch (propertyNameChanged){
            case "enddate":
                periodDateFieldChanged(model,CalculateFieldEnum.START_DATE);
                break;
            case "startdate":
                periodDateFieldChanged(model,CalculateFieldEnum.END_DATE);
                break;
            case "period":
            case "periodunit":
                periodChanged(model);
                break;
        }
    }

    private void periodChanged(IDataModel model) {
        DynamicObject dynamicObject = model.getDataEntity();
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        // Stops only when both dates are missing; with one date present, that date becomes the
        // base for computing the other.
        boolean isEmptyStartDateAndEndDate = HRObjectUtils.isEmpty(startDate) && HRObjectUtils.isEmpty(endDate);
        BigDecimal period = dynamicObject.getBigDecimal("period");
        if(isEmptyStartDateAndEndDate || HRObjectUtils.isEmpty(period) || BigDecimal.ZERO.compareTo(period)==0){
            return;
        }
        // The start date wins: when both dates exist, the end date is recomputed from it and the
        // old end date is overwritten.
        if(!HRObjectUtils.isEmpty(startDate)){
            calculateStartDateOrEndDate(model, CalculateFieldEnum.END_DATE);
        }else{
            calculateStartDateOrEndDate(model, CalculateFieldEnum.START_DATE);
        }

    }

    private void periodDateFieldChanged(IDataModel model,CalculateFieldEnum calculateField) {
        DynamicObject dynamicObject = model.getDataEntity();
        BigDecimal period = dynamicObject.getBigDecimal("period");
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        switch (calculateField){
            case START_DATE:
                //结束日期变动，若开始日期不为空且期限为空或为0，则自动计算期限
                if(!HRObjectUtils.isEmpty(startDate) && (HRObjectUtils.isEmpty(period) ||period.compareTo(BigDecimal.ZERO)==0)){
                    calculateContractDurationAndSetVal(model);
                }
                break;
            case END_DATE:
                //开始日期变动，如果期限存在且大于0，则根据开始日期+期限计算结束日期;否则若结束日期不为空，则自动计算期限
                if(!HRObjectUtils.isEmpty(period) && period.compareTo(BigDecimal.ZERO) > 0){
                    // Breaking here keeps the period from then being recomputed from the new end
                    // date.
                    calculateStartDateOrEndDate(model, calculateField);
                    break;
                }
                if(Objects.nonNull(endDate) ) {
                    calculateContractDurationAndSetVal(model);
                    break;
                }
                // Reached when the period is empty, zero or negative and there is no end date; the
                // model is left unchanged.
                LOGGER.info("period|{}",period);
                break;
            default:
                break;
        }

    }

    private void calculateStartDateOrEndDate(IDataModel model,CalculateFieldEnum calculateField) {
        DynamicObject dynamicObject = model.getDataEntity();
        int periodUnit = dynamicObject.getInt("periodunit");
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        BigDecimal period = dynamicObject.getBigDecimal("period");
        // An unknown unit, an EMPTY target or an empty period leaves the model unchanged.
        if(unitEnumByOrdinal == DateTimeUnitEnum.EMPTY || calculateField==CalculateFieldEnum.EMPTY || HRObjectUtils.isEmpty(period)){
            return;
        }
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        Date secondDate = null;
        String field = null;
        // The date not being computed is passed as secondDate, which getCalculatedDate asserts is
        // non-null.
        switch (calculateField){
            case START_DATE:
                secondDate = endDate;
                field = "startdate";
                break;
            case END_DATE:
                secondDate = startDate;
                field = "enddate";
                break;
            default:
                return ;
        }
        Date firstDate = getCalculatedDate(unitEnumByOrdinal, period, secondDate, calculateField);
        ModelUtils.setDateValue(field, firstDate, model);
    }

    /***
     * 计算对应的offset date
     * @param periodUnit  日期类型
     * @param period 期限
     * @param secondDate 另一个计算参考的日期
     * @param calculateField 计算项 （开始日期 ，结束日期 ）
     * @return 计算得到的日期
     */
    public Date getCalculatedDate(DateTimeUnitEnum periodUnit, BigDecimal period,Date secondDate, CalculateFieldEnum calculateField) {
        // Moves secondDate by the period, forward for an end date and backward for a start date,
        // counting the base day itself as part of the term.
        AssertUtil.notNull(periodUnit,"periodUnit cannot be null!");
        AssertUtil.notNull(period,"period cannot be null!");
        AssertUtil.notNull(secondDate,"secondDate cannot be null!");
        // Final one-day correction for the inclusive term: the end date lands one day before start
        // plus period, and the start date one day after end minus period.
        int offsetDay = -1;
        switch (calculateField) {
            case START_DATE:
                //计算开始日期时期限取反，向前推算
                period= BigDecimal.ZERO.subtract(period);
                //开始日期 需要加回的天数
                offsetDay=0 - offsetDay;
                break;
            case END_DATE:
                break;
            default:
                throw new KDBizException("CalculateFieldEnum is incorrect!");
        }
        // intValue truncates toward zero, so a negated period splits into two negative parts: -2.5
        // gives -2 and -0.5.
        int periodIntegerPart = period.intValue();
        BigDecimal periodFractionalPart = period.subtract(new BigDecimal(periodIntegerPart));
        Date firstDate = null;
        switch (periodUnit) {
            case YEAR:
                //整数年加上小数部分对应的天数（0.5年按6个月计算）
                Date dateYearResult = HRDateTimeUtils.addYear(secondDate, periodIntegerPart);
                // An exact half takes the six-month path, backwards (-0.5) when computing a start
                // date.
                if(periodFractionalPart.abs().compareTo(new BigDecimal("0.5"))==0){
                    firstDate =  HRDateTimeUtils.addMonth(dateYearResult,6 * periodFractionalPart.signum());
                    break;
                }
                // Example for an end date with period 1.2: one calendar year is added, then 0.2 ×
                // 365 = 73 days, then one day is taken off.
                int remainderYearDays = periodFractionalPart.multiply(new BigDecimal(YEAR_DAYS)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(dateYearResult, remainderYearDays);
                break;
            case MONTH:
                //整数月加上小数部分按30天折算的天数
                Date dateMonthResult = HRDateTimeUtils.addMonth(secondDate, periodIntegerPart);
                // Example: 1.5 months adds one calendar month and 0.5 × 30 = 15 days before the
                // final one-day correction.
                int remainderMonthDays = periodFractionalPart.multiply(BigDecimal.valueOf(MONTH_DAYS)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(dateMonthResult, remainderMonthDays);
                break;
            case WEEK:
                //向上取整,天数只有是整数才有意义
                int weekResult = period.multiply(new BigDecimal(WEEK_DAYS)).setScale(0, BigDecimal.ROUND_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(secondDate, weekResult);
                break;
            case DAY:
                // Fractional days round away from zero, so 2.3 becomes 3 days.
                int dayResult = period.setScale(0, BigDecimal.ROUND_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(secondDate, dayResult);
                break;
            default:
                throw new KDBizException("periodUnit is incorrect!");
        }
        // Example: a one-day period adds 1 day and then subtracts 1, so the end date equals the
        // start date.
        return HRDateTimeUtils.addDay(firstDate, offsetDay);
    }

    /**
     * Derives the period from the two dates in the current unit and writes it back; both callers
     * check that the dates it needs are set.
     */
    private void calculateContractDurationAndSetVal(IDataModel model) {
        DynamicObject dynamicObject = model.getDataEntity();
        int periodUnit = dynamicObject.getInt("periodunit");
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        BigDecimal daysDiff;
        // An empty or unknown unit falls to default and leaves the period untouched.
        switch (unitEnumByOrdinal) {
            // The span counts both end days: a 364-day difference gives 365 / 365 = 1.0 year, and
            // a 44-day difference gives 45 / 30 = 1.5 months.
            case YEAR:
                //年份四舍五入，保留一位小数
                //+1是周期至少算1天
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d",startDate,endDate)).add(BigDecimal.valueOf(1)).divide(BigDecimal.valueOf(YEAR_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case MONTH:
                //月份四舍五入，保留一位小数
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d",startDate,endDate)).add(BigDecimal.valueOf(1)).divide(BigDecimal.valueOf(MONTH_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case WEEK:
                //周四舍五入，以7天作为一周基础,保留一位小数
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d",startDate,endDate)).add(BigDecimal.valueOf(1)).divide(BigDecimal.valueOf(WEEK_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case DAY:
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d",startDate,endDate)).add(BigDecimal.valueOf(1));
                break;
            default:
                return;
        }
        // An end date before the start date gives a zero or negative span, which is stored as 0
        // instead of a negative period.
        if(BigDecimal.ZERO.compareTo(daysDiff)>=0){
            ModelUtils.setBigDecimalValue("period", BigDecimal.ZERO, model);
        } else {
            ModelUtils.setBigDecimalValue("period",daysDiff, model);
        }

    }
    /**
     * Names which date getCalculatedDate should produce; EMPTY makes calculateStartDateOrEndDate
     * return early and getCalculatedDate throw.
     */
    public enum CalculateFieldEnum{
        EMPTY,
        START_DATE,
        END_DATE;
    }
}
