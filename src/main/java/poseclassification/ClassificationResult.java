package poseclassification;

import java.util.HashMap;
import java.util.Map;

/**
 * Confidence of each pose class on a 0..10 scale (the classifier's votes, or their smoothed
 * values).
 */
public class ClassificationResult {
    public final Map<String, Float> classConfidences = new HashMap<>();

    /**
     * The class with the highest confidence, or null when there is none.
     */
    public String getMaxConfidenceClass() {
        String maxClass = null;
        for (Map.Entry<String, Float> entry : classConfidences.entrySet()) {
            if (maxClass == null || entry.getValue() > classConfidences.get(maxClass)) {
                maxClass = entry.getKey();
            }
        }
        return maxClass;
    }
}
