package poseclassification;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Smooths class confidences over a stream of frames with an exponential moving average, so one
 * odd frame does not flip the pose class.
 */
public class EMASmoothing {
    private static final float ALPHA = 0.3f;

    private final ClassificationResult last = new ClassificationResult();

    public ClassificationResult smooth(ClassificationResult current) {
        Set<String> classes = new HashSet<>(last.classConfidences.keySet());
        classes.addAll(current.classConfidences.keySet());
        ClassificationResult result = new ClassificationResult();
        for (String name : classes) {
            float value = ALPHA * valueOf(current.classConfidences, name)
                    + (1 - ALPHA) * valueOf(last.classConfidences, name);
            last.classConfidences.put(name, value);
            result.classConfidences.put(name, value);
        }
        return result;
    }

    private static float valueOf(Map<String, Float> confidences, String name) {
        Float value = confidences.get(name);
        return value == null ? 0f : value;
    }
}
