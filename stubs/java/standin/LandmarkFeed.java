package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for what the phone camera sees and the pose-landmark model finds in it: a person whose
 * 33 landmarks (MediaPipe order; x, y normalised 0..1 with y pointing down, z, visibility) are
 * read, one frame a line, from pose_landmarks.csv beside this class and played in a loop. The
 * stand-in cameras deliver one frame every FRAME_MS.
 */
public class LandmarkFeed {
    public static final long FRAME_MS = 100;
    private static final String FILE = "pose_landmarks.csv";

    private static List<float[][]> frames;
    private static int next;

    /**
     * The next frame: 33 rows of x, y, z, visibility.
     */
    public static synchronized float[][] next() {
        if (frames == null) {
            frames = load();
        }
        float[][] frame = frames.get(next);
        next = (next + 1) % frames.size();
        return frame;
    }

    /**
     * Starts the loop again at the first frame.
     */
    public static synchronized void rewind() {
        next = 0;
    }

    private static List<float[][]> load() {
        List<float[][]> result = new ArrayList<>();
        try (InputStream in = LandmarkFeed.class.getResourceAsStream(FILE)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] values = line.split(",");
                float[][] frame = new float[33][4];
                for (int i = 0; i < 33 * 4; i++) {
                    frame[i / 4][i % 4] = Float.parseFloat(values[i]);
                }
                result.add(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        return result;
    }
}
