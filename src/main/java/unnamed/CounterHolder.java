/*
 * Holds a mutable map from string keys to integer counts; the map starts empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class CounterHolder {
    public Map<String, Integer> counts = new HashMap<>();
}
