package poseclassification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pose.Keypoint;

/**
 * Nearest-neighbour pose classifier. A pose is embedded as its 33 landmarks' x/y relative to the
 * hip centre, in units of torso length (hip centre to shoulder centre), so position and size in
 * the frame do not matter. The K samples nearest to it (mean absolute difference) each give
 * their class 10/K, so confidences run from 0 to 10.
 */
public class PoseClassifier {
    private static final int K = 5;

    private final List<String> sampleClasses = new ArrayList<>();
    private final List<float[]> sampleEmbeddings = new ArrayList<>();

    /**
     * Reads samples, one a line: class name, then x,y of the 33 landmarks (normalised).
     */
    public static PoseClassifier load(InputStream in) throws IOException {
        PoseClassifier classifier = new PoseClassifier();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split(",");
            if (parts.length < 67) continue;
            List<Keypoint> keypoints = new ArrayList<>();
            for (int i = 0; i < 33; i++) {
                keypoints.add(new Keypoint(Float.parseFloat(parts[1 + 2 * i]), Float.parseFloat(parts[2 + 2 * i]), 0f, 1f));
            }
            classifier.sampleClasses.add(parts[0]);
            classifier.sampleEmbeddings.add(embed(keypoints));
        }
        return classifier;
    }

    public ClassificationResult classify(List<Keypoint> keypoints) {
        ClassificationResult result = new ClassificationResult();
        if (keypoints.size() < 33) return result;
        float[] embedding = embed(keypoints);
        List<Integer> nearest = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        for (int i = 0; i < sampleEmbeddings.size(); i++) {
            float distance = distance(embedding, sampleEmbeddings.get(i));
            int at = 0;
            while (at < nearest.size() && distances.get(at) <= distance) at++;
            if (at < K) {
                nearest.add(at, i);
                distances.add(at, distance);
                if (nearest.size() > K) {
                    nearest.remove(K);
                    distances.remove(K);
                }
            }
        }
        for (int i : nearest) {
            result.classConfidences.merge(sampleClasses.get(i), 10f / K, Float::sum);
        }
        return result;
    }

    static float[] embed(List<Keypoint> keypoints) {
        float hipX = (keypoints.get(23).getX() + keypoints.get(24).getX()) / 2;
        float hipY = (keypoints.get(23).getY() + keypoints.get(24).getY()) / 2;
        float shoulderX = (keypoints.get(11).getX() + keypoints.get(12).getX()) / 2;
        float shoulderY = (keypoints.get(11).getY() + keypoints.get(12).getY()) / 2;
        float torso = (float) Math.hypot(shoulderX - hipX, shoulderY - hipY);
        float[] embedding = new float[66];
        for (int i = 0; i < 33; i++) {
            embedding[2 * i] = (keypoints.get(i).getX() - hipX) / torso;
            embedding[2 * i + 1] = (keypoints.get(i).getY() - hipY) / torso;
        }
        return embedding;
    }

    private static float distance(float[] a, float[] b) {
        float sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return sum / a.length;
    }
}
