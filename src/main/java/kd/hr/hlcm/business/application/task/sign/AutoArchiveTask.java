/*
 * Scheduled task that automatically archives sign applications whose electronic or paper check
 * activity has stayed pending longer than a configured number of days. For each matching
 * application it creates and syncs the contract unless a current version already exists. It then
 * approves the check activity and confirms the archive on the bill. Each bill is handled on its
 * own, so one failure only logs and the loop moves on.
 */
package kd.hr.hlcm.business.application.task.sign;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * Description: 自动归档定时任务
 */
public class AutoArchiveTask extends AbstractTask {
  private static final Log LOGGER = LogFactory.getLog(AutoArchiveTask.class);
  /**
   * The activity ids of the electronic and the paper check steps, the only activities this task
   * advances.
   */
  private static final List<Long> CHECK_ACTIVITY_IDS = Lists.newArrayList(
      SignTabEnum.E_CHECK.getActivityId(), SignTabEnum.P_CHECK.getActivityId());

  /**
   * compSignDays defaults to 3 when absent; with 3, only to-do check activities created earlier
   * than now minus three days are picked. A non-numeric value throws before any query.
   */
  @Override
  public void execute(RequestContext requestContext, Map<String, Object> map)
      throws KDException {
    LOGGER.info("AutoArchiveTask Begin");
    // 查询未处理的审核或归档任务，且创建时间在配置的归档时间之前
    int compSignDays = Optional.ofNullable(map.get("compSignDays"))
        .map(Object::toString).map(Integer::valueOf).orElse(3);
    DynamicObject[] activities = CommonRepository.query("hlcm_activity",
        "signapply.id", new QFilter[] {
            new QFilter("activityins.activity.id", "in", CHECK_ACTIVITY_IDS),
            new QFilter("processstatus", "=",
                ProcessStatusEnum.PENDING.getValue()),
            // 待处理任务
            new QFilter("activityins.taskstatus", "in",
                ActivityTaskStatusEnum.getToDoStatusList()),
            // 创建时间在配置的时间之前
            new QFilter("activityins.createtime", "<",
                HRDateTimeUtils.addDay(new Date(), -compSignDays)) });
    // Returns before the end log line when nothing is due.
    if (activities.length == 0) {
      // 无需进行归档处理
      return;
    }
    // 签署申请
    DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase",
        null, Arrays.stream(activities).map(activity -> activity.getLong("signapply.id"))
            .collect(Collectors.toList()));
    if (signBills.length == 0) {
      LOGGER.info("No signBill to archive");
      return;
    }
    // A failure on one bill is logged, and the remaining bills are still processed.
    for (DynamicObject signBill : signBills) {
      try {
        // 处理归档
        archive(signBill);
      } catch (Exception e) {
        LOGGER.error("archive error", e);
      }
    }
    LOGGER.info("AutoArchiveTask End");
  }

  /**
   * 归档处理
   *
   * @param signBill 签署申请
   */
  private void archive(DynamicObject signBill) {
    // 当前活动实例
    long activityInsId = signBill.getLong("activityins.id");
    // 签署合同号
    String contractNumber = signBill.getString("contractnumber");
    // 签署申请单号
    String billNo = signBill.getString("billno");
    // Collects the header contract number plus every entry's contract number; empty values are
    // removed afterwards so they do not enter the IN filter.
    List<String> contractNumbers = new ArrayList<>();
    contractNumbers.add(contractNumber);
    DynamicObjectCollection entryEntities = signBill.getDynamicObjectCollection("entryentity");
    if(entryEntities != null) {
      entryEntities.forEach(entryEntity -> {
        contractNumbers.add(entryEntity.getString("entrycontractnumber"));
      });
    }
    contractNumbers.removeIf(HRStringUtils::isEmpty);
    // 判断合同是否已归档
    boolean isExistsContract = CommonRepository.isExists("hlcm_contractsource",
        new QFilter[] { new QFilter("number", "in", contractNumbers),
                new QFilter("iscurrentversion", "=", "1") });
    LOGGER.info("billNo |{},contractNumbers|{} start to archive", billNo, contractNumbers);
    // 处理合同
    if (isExistsContract) {
      // 合同已归档，忽略
      LOGGER.warn("contractNumbers |{} has been archived", contractNumbers);
    } else {
      // 生成及同步合同
      ISignManageService.getInstance().archiveAfterTransaction(signBill);
    }
    // 签署方式
    String signWay = signBill.getString("signway");
    // 推进审核或归档流程
    if (HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
      // 电子签署，审核完成
      ISignActivity.getInstance().batchAssignAndConsentTask(
          Lists.newArrayList(activityInsId), SignTabEnum.E_CHECK);
    } else {
      // Any sign way other than electronic, including an empty one, is treated as paper and
      // advances the P_CHECK step.
      ISignActivity.getInstance().batchAssignAndConsentTask(
          Lists.newArrayList(activityInsId), SignTabEnum.P_CHECK);
    }
    // 更新单据状态
    String result = ISignManageService.getInstance().confirmArchiveHandler(signBill);
    // A non-empty result is only logged as a warning; the archive is not retried or rolled back.
    if (HRStringUtils.isNotEmpty(result)) {
      // 返回非空表示处理有问题
      LOGGER.warn("confirmArchiveHandler result|{}", result);
    }
    LOGGER.info("billNo |{} end to archive", billNo);
  }
}
