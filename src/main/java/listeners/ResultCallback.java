package listeners;

import java.util.List;

import model.RepResult;

/**
 * Receives ExerciseCounter's results for each analysed batch, on its worker thread.
 */
public interface ResultCallback {
    void onResults(List<RepResult> results);
}
