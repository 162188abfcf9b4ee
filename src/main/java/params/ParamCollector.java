/*
 * One source of request parameters, which writes its keys into a shared map.
 */
package params;

import java.util.Map;

/**
 * Adds its parameters to a request's parameter map.
 */
public interface ParamCollector {

    void collect(Map<String, Object> params);
}
