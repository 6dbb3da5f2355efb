// Stand-in for the host platform's HR application cache.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value, int timeoutSeconds);
}
