/*
 * Resolves the labor relation type ids for the labor contract and electronic protocol types. It
 * reads a comma-separated value from the development parameter service and falls back to fixed
 * enum defaults when nothing usable is configured. Both public parse methods go through
 * parseLaborTypes, which builds the config key from the protocol enum name. parseConLaborName maps
 * ids back to localized enum descriptions.
 */
package kd.hr.hlcm.business.domian.service.hpfs.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

/**
 * 开发样式参数配置服务实现
 */
public class DevConfigServiceImpl implements IDevConfigService {

    private static final Log LOGGER = LogFactory.getLog(DevConfigServiceImpl.class);

    /**
     * 劳动合同类型
     *
     * @return {@link Set }<{@link Long }>
     */
    @Override
    public Set<Long> parseConLaborTypes() {
        // 解析劳动合同类型
        Set<Long> result = this.parseLaborTypes(ProtocolTypeEnum.CON);
        // 未配置走默认，劳动关系为劳动合同
        if (CollectionUtils.isEmpty(result)) {
            // An empty result covers both a missing value and a value whose entries were all
            // non-numeric. The default is a new mutable set on each call.
            return Sets.newHashSet(LabRelTypeEnum.EMPLOYMENT.getCombKey());
        }
        return result;
    }

    /**
     * 电子协议关联合同劳动关系类别
     *
     * @return {@link Set }<{@link Long }>
     */
    @Override
    public Set<Long> parseYgLaborTypes() {
        // 解析电子协议关联劳动关系类型
        Set<Long> result = parseLaborTypes(ProtocolTypeEnum.YG);
        // 未配置走默认，劳动关系为实习、外包
        if (CollectionUtils.isEmpty(result)) {
            return Sets.newHashSet(LabRelTypeEnum.INTERNSHIP.getCombKey(), LabRelTypeEnum.OUTERCLASS.getCombKey());
        }
        return result;
    }

    /**
     * 解析劳动合同类型
     *
     * @param protocolTypeEnum 协议类型――选项类型
     * @return {@link Set }<{@link Long }>
     */
    private Set<Long> parseLaborTypes(ProtocolTypeEnum protocolTypeEnum) {
        // 键=前缀+业务活动（选项）(合同：hlcm_(con)_laborreltypecls，电子协议：hlcm_(yg)_laborreltypecls)
        String key = String.format(Locale.ROOT, "hlcm_%s_laborreltypecls", protocolTypeEnum.name().toLowerCase(Locale.ROOT));
        // The key built above comes out as hlcm_con_laborreltypecls for CON and
        // hlcm_yg_laborreltypecls for YG; Locale.ROOT keeps it independent of the server locale.
        String laborTypes = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(key);
        LOGGER.info("key|{},value|{}", key, laborTypes);
        // Returns an empty set, not null, so callers can apply their defaults with a single
        // emptiness check.
        if (HRStringUtils.isEmpty(laborTypes)) {
            return new HashSet<>();
        }
        String[] lines = HRStringUtils.split(laborTypes, ",");
        Set<Long> result = Sets.newHashSetWithExpectedSize(lines.length);
        for (String line : lines) {
            // Blank or non-numeric entries are skipped instead of failing, so a value like
            // 1010,,abc,1020 gives {1010, 1020}.
            if (HRStringUtils.isEmpty(line) || !HRStringUtils.isNumeric(line)) {
                continue;
            }
            result.add(Long.parseLong(line));
        }
        LOGGER.info("result|{}", result);
        return result;
    }

    /**
     * 返回劳动合同类型
     *
     * @param conLaborTypes 合同劳动类型
     * @return {@link String }
     */
    @Override
    public String parseConLaborName(Set<Long> conLaborTypes) {
        // Builds an id-to-name lookup from every LabRelTypeEnum constant; if two constants share a
        // combined key, the first one wins.
        Map<Long, String> idNameMap = Stream.of(LabRelTypeEnum.values())
                .collect(Collectors.toMap(LabRelTypeEnum::getCombKey, type -> type.getDesc().loadKDString(), (k1, k2) -> k1));
        List<String> names = Lists.newArrayListWithCapacity(idNameMap.size());
        conLaborTypes.stream().filter(idNameMap::containsKey).forEach(conLaborType -> names.add(idNameMap.get(conLaborType)));
        // Names follow the iteration order of the given set and are joined with a slash; an empty
        // set gives an empty string.
        return String.join("/", names);
    }
}
