package config;

/**
 * Says whether ExerciseCounter classifies poses; classification is on.
 */
public class DetectionConfig {
    private static final DetectionConfig INSTANCE = new DetectionConfig();

    public static DetectionConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return true;
    }
}
