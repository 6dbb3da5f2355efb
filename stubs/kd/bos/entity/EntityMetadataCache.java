// Stand-in for the host platform's metadata cache: one entity type per entity number, and the base entity whose table
// an inherited entity shares (the contract files share hlcm_contractsource, the sign bills hlcm_contractapplybase).
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, String> TABLES = new HashMap<>();

    static {
        for (String entity : new String[]{"hlcm_contract", "hlcm_contractfileemp", "hlcm_contractfileother"}) {
            TABLES.put(entity, "hlcm_contractsource");
        }
        for (String entity : new String[]{"hlcm_contractapplynew", "hlcm_contractapplyrenew", "hlcm_contractapplychange",
            "hlcm_contractapplycancel", "hlcm_contractapplyend", "hlcm_empprotocolnew", "hlcm_empprotocolrelieve",
            "hlcm_empprotocolterminate", "hlcm_otheragreements", "hlcm_contractapplyhandle"}) {
            TABLES.put(entity, "hlcm_contractapplybase");
        }
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, MainEntityType::new);
    }

    /** Forgets the types, so that each data file starts from the fields that it holds. */
    public static void clear() {
        TYPES.clear();
    }

    /** The entity whose table holds the rows of this one: its base entity, or itself. */
    public static String tableOf(String entityNumber) {
        return TABLES.getOrDefault(entityNumber, entityNumber);
    }
}
