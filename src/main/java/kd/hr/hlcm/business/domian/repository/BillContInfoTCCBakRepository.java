/*
 * Singleton data helper for hlcm_billcontinfotccbak. It inherits every query and save method from
 * HRBaseServiceHelper and adds only the getInstance accessor.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 合同TCC数据备份 数据库操作
 * <p>合同TCC原始数据</p>
 */
public class BillContInfoTCCBakRepository extends HRBaseServiceHelper {

    private static final BillContInfoTCCBakRepository REPOSITORY = new BillContInfoTCCBakRepository("hlcm_billcontinfotccbak");

    private BillContInfoTCCBakRepository(String entity) {
        super(entity);
    }

    public static BillContInfoTCCBakRepository getInstance() {
        return REPOSITORY;
    }
}
