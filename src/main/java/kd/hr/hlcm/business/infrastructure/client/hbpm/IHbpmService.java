/*
 * Declares lookups from the current ids of admin orgs, positions, standard positions and jobs to
 * the history version id in effect at a date. Batch methods return a map, and single-id methods
 * return one id. The forms without a date use the current moment in the shown implementation.
 */
package kd.hr.hlcm.business.infrastructure.client.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.infrastructure.client.hbpm.impl.HbpmServiceImpl;

/**
 * In HbpmServiceImpl each batch map is keyed by the current id (boid) and holds the history
 * version id as its value. Ids missing from the service reply are simply absent from the map.
 */
public interface IHbpmService {

    /**
     * Every call returns the same HbpmServiceImpl through InstanceGenUtil's singleton lookup.
     */
    static IHbpmService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HbpmServiceImpl.class);
    }

    /**
     * 批量查询机构历史
     *
     * @param adminOrgIds 组织当前版本Id
     * @return 组织历史版本Id和当前版本Id的映射
     */
    Map<Long, Long> getAdminOrgHis(List<Long> adminOrgIds);

    /**
     * 批量查询岗位历史
     *
     * @param positionIds 岗位当前版本Id
     * @return 岗位历史版本Id和当前版本Id的映射
     */
    Map<Long, Long> getPosHis(List<Long> positionIds);

    /**
     * 批量查询标准岗位历史
     *
     * @param stdPositionIds 标准岗位当前版本Id
     * @return 标准岗位历史版本Id和当前版本Id的映射
     */
    Map<Long, Long> getStdPosHis(List<Long> stdPositionIds);

    /**
     * 批量查询职位历史
     *
     * @param jobIds 职位当前版本Ids
     * @return 职位历史版本Ids和当前版本Id的映射
     */
    Map<Long, Long> getJobHis(List<Long> jobIds);

    /**
     * 查询组织历史
     *
     * @param adminOrgId 组织当前版本Id
     * @return 组织历史版本Id
     */
    Long getAdminOrgHis(Long adminOrgId);

    /**
     * 查询岗位历史
     *
     * @param positionId 岗位当前版本Id
     * @return 岗位历史版本Id
     */
    Long getPosHis(Long positionId);

    /**
     * 查询职位历史
     *
     * @param jobId 职位当前版本Ids
     * @return 职位历史版本Id
     */
    Long getJobHis(Long jobId);

    /**
     * 批量查询机构历史
     *
     * @param adminOrgIds 组织当前版本Id
     * @param date 指定的日期 用于查询该日期指定的版本Id
     * @return 组织历史版本Id和当前版本Id的映射
     */
    Map<Long, Long> getAdminOrgHis(List<Long> adminOrgIds, Date date);

    /**
     * 批量查询岗位历史
     *
     * @param positionIds 岗位当前版本Id
     * @param date 指定的日期 用于查询该日期指定的版本Id
     * @return 岗位历史版本Id和当前版本Id的映射
     */
    Map<Long, Long> getPosHis(List<Long> positionIds, Date date);

    /**
     * 批量查询标准岗位历史
     *
     * @param stdPositionIds 标准岗位当前版本Id
     * @param date 指定的日期 用于查询该日期指定的版本Id
     * @return 标准岗位历史版本Id和当前版本Id的映射
     */
    Map<Long, Long> getStdPosHis(List<Long> stdPositionIds, Date date);

    /**
     * 批量查询职位历史
     *
     * @param jobIds 职位当前版本Ids
     * @param date 指定的日期 用于查询该日期指定的版本Id
     * @return 职位历史版本Ids和当前版本Id的映射
     */
    Map<Long, Long> getJobHis(List<Long> jobIds, Date date);

}
