package app.obvilix;

import java.util.HashMap;
import java.util.Map;

/**
 * Named parameters.
 */
public class ParamsMap {
    public final Map<String, Object> values = new HashMap<>();
}
