package com.google.mlkit.acceleration.internal;

import android.util.Pair;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * An interface where clients can provide necessary information for conducting mini-benchmarks for a
 * certain hardware delegate.
 *
 * @param <OptionsT> Options class for acceleratable detector implementations.
 * @param <InputT> Input class for acceleratable detector implementations.
 * @param <ResultT> Result class for acceleratable detector implementations.
 */
@KeepForSdk
public interface MiniBenchmarkConfig<
    OptionsT extends AcceleratableDetectorOptions<OptionsT>, InputT, ResultT> {
  /** Gets the {@link MiniBenchmarkWorker} implementation class that runs the mini-benchmarks. */
  @KeepForSdk
  Class<? extends MiniBenchmarkWorker<OptionsT, InputT, ResultT>> getWorkerClass();

  /** Returns the inputs paired with their expected results for the given options. */
  @KeepForSdk
  List<Pair<InputT, ResultT>> getInputsWithExpectedResults(
      OptionsT subjectOptions);

  /** Returns the default options, used to decode encoded options. */
  @KeepForSdk
  OptionsT getDefaultOptionsAsDecoder();

  /** Prepares the detector for the latency benchmark. */
  @KeepForSdk
  Task<Void> initDetectorForLatencyBenchmark(OptionsT optionsUnderTest);

  /**
   * Prepares the detector for the correctness benchmark.
   *
   * @see #initDetectorForLatencyBenchmark(AcceleratableDetectorOptions)
   */
  @KeepForSdk
  Task<Void> initDetectorForCorrectnessBenchmark(OptionsT optionsUnderTest);

  /** Closes the detector. */
  @KeepForSdk
  Task<Void> closeDetector();

  /**
   * Runs actual inference based on previously instantiated delegate.
   *
   * @param input The input that the model can handle.
   * @return The detection result.
   */
  @KeepForSdk
  Task<ResultT> runDetector(InputT input);

  /** Defines how to judge if the current ResultT is correct, comparing to the ground truth. */
  @KeepForSdk
  float getCorrectnessScore(
      InputT input, ResultT groundTruth, ResultT result);

  /**
   * Returns the threshold for the correctness score.
   *
   * @see #getCorrectnessScore
   */
  @KeepForSdk
  float getCorrectnessScoreThreshold();
}
