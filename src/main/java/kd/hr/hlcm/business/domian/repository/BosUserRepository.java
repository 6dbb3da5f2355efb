/*
 * Looks up bos_user records through one shared HRBaseServiceHelper held by the single instance
 * that getInstance returns. The static helpers getBosUserIds and getBosUserId build number and
 * enable filters, run them through that instance's query or queryOne, and reduce the rows to user
 * ids.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @description bos_user数据库操作
 */
public class BosUserRepository {

    /**
     * This is an instance field, but the constructor is private and only the static instance below
     * is created, so one helper serves every call.
     */
    HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("bos_user");
    private static final BosUserRepository BOSUSER_REPOSITORY = new BosUserRepository();

    private BosUserRepository() {
    }

    public static BosUserRepository getInstance() {
        return BOSUSER_REPOSITORY;
    }

    /**
     * 查询bos_user
     *
     * @param fields  查询字段
     * @param filters 过滤条件
     * @return 结果
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return SERVICE_HELPER.query(fields, filters);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return SERVICE_HELPER.queryOne(fields, filters);
    }

    /**
     * 根据人员编码查询启用用户的id
     *
     * @param personNumberList 人员编码
     * @return 用户id集合
     */
    public static List<Long> getBosUserIds(List<String> personNumberList) {
        QFilter numberFilter = new QFilter("number", QCP.in, personNumberList);
        QFilter enabelFilter = new QFilter("enable", QCP.equals, "1");
        // Only the id column is fetched, and both filters must match. A number whose user has an
        // enable value other than "1" therefore adds no id, and an empty result gives an empty
        // list.
        DynamicObject[] bosUsers = BosUserRepository.getInstance().query("id", new QFilter[]{numberFilter, enabelFilter});
        List<Long> bosUserIdList = new ArrayList<>(bosUsers.length);
        for (DynamicObject bosUser : bosUsers) {
            bosUserIdList.add(bosUser.getLong("id"));
        }
        return bosUserIdList;
    }


    public static Long getBosUserId(String number){

        DynamicObject bosUser = BosUserRepository.getInstance().queryOne("id",
                new QFilter[]{new QFilter("number",QCP.equals,number),
                        new QFilter("enable",QCP.equals,"1")});
        // Returns 0L rather than null when no enabled user has this number, so callers must test
        // for 0.
        return HRObjectUtils.isEmpty(bosUser)?0L:bosUser.getLong("id");
    }
}
