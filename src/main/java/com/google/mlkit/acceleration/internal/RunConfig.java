/*
 * Holds one candidate run configuration: the pipeline id, the base detector options, a config
 * name, whether a mini-benchmark is required, and that benchmark's result. Instances are made
 * through Builder, whose static accessors let the constructor copy its fields, and toBuilder
 * copies them back so an altered copy can be built. getConfiguredOptions derives options tagged
 * with the config name by cloning the base options. isDefaultConfig matches the same
 * "default_config" name that AccelerationManager assigns on its fallback path.
 */
package com.google.mlkit.acceleration.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_acceleration.zzt;
import com.google.android.gms.internal.mlkit_acceleration.zzu;

/**
 * Contains the detector options to run with.
 *
 * @param <OptionsT> Type of object that contains {@code runConfigName}, and also configures the
 *     detectors.
 */
@KeepForSdk
public class RunConfig<OptionsT extends AcceleratableDetectorOptions<OptionsT>> {
  private final PipelineId pipelineId;
  private final AcceleratableDetectorOptions baseOptions;
  private final String configName;
  private final boolean miniBenchmarkRequired;
  private final MiniBenchmarkResult miniBenchmarkResult;

  /** Creates a run config from the values set on the given builder. */
  public RunConfig(Builder builder, zzv marker) {
    // The values are copied once here, so later calls on the same builder do not affect this
    // config. Unset builder fields arrive as null or false, because nothing is validated.
    this.pipelineId = Builder.getPipelineId(builder);
    this.baseOptions = Builder.getBaseOptions(builder);
    this.configName = Builder.getConfigName(builder);
    this.miniBenchmarkRequired = Builder.isMiniBenchmarkRequired(builder);
    this.miniBenchmarkResult = Builder.getMiniBenchmarkResult(builder);
  }

  /** Returns the config name and mini-benchmark result of this config. */
  @Override
  public final String toString() {
    // Only configName and miniBenchmarkResult appear in the text; the pipeline id and options are
    // left out.
    zzt helper = zzu.zza("RunConfig");
    helper.zza("configName", this.configName);
    helper.zza("miniBenchmarkResult", this.miniBenchmarkResult);
    return helper.toString();
  }

  // Getters below.

  public final AcceleratableDetectorOptions getBaseOptions() {
    return baseOptions;
  }

  public final AcceleratableDetectorOptions getConfiguredOptions() {
    // Each call clones again and returns a new object. The benchmark flag passed is false whatever
    // miniBenchmarkRequired holds, and a null baseOptions throws NullPointerException.
    return (AcceleratableDetectorOptions) baseOptions.cloneWithRunConfigAssigned(configName, false);
  }

  public final MiniBenchmarkResult getMiniBenchmarkResult() {
    return miniBenchmarkResult;
  }

  public final String getConfigName() {
    return configName;
  }

  public final boolean isDefaultConfig() {
    // With the literal on the left, a null configName yields false instead of throwing.
    return "default_config".equals(configName);
  }

  public final boolean isMiniBenchmarkRequired() {
    return miniBenchmarkRequired;
  }

  /** Returns a builder holding the values of this config. */
  public final Builder toBuilder() {
    // Only references are copied, so the new builder shares the same baseOptions, pipelineId and
    // result objects with this config.
    RunConfig.Builder builder = new RunConfig.Builder<>();
    builder.setPipelineId(this.pipelineId);
    builder.setBaseOptions(this.baseOptions);
    builder.setConfigName(this.configName);
    builder.setMiniBenchmarkRequired(this.miniBenchmarkRequired);
    builder.setMiniBenchmarkResult(this.miniBenchmarkResult);
    return builder;
  }

  /** Generic builder with fluent syntax. */
  @KeepForSdk
  public static class Builder<OptionsT extends AcceleratableDetectorOptions<OptionsT>> {

    /**
     * These keep their default null or false until a setter runs.
     */
    private PipelineId pipelineId;
    private AcceleratableDetectorOptions baseOptions;
    private String configName;
    private boolean miniBenchmarkRequired;
    private MiniBenchmarkResult miniBenchmarkResult;

@KeepForSdk
    public Builder<OptionsT> setPipelineId(PipelineId pipelineId) {
      this.pipelineId = pipelineId;
      return this;
    }
@KeepForSdk
    public Builder<OptionsT> setBaseOptions(OptionsT baseOptions) {
      this.baseOptions = baseOptions;
      return this;
    }
@KeepForSdk
    public Builder<OptionsT> setConfigName(String configName) {
      this.configName = configName;
      return this;
    }
@KeepForSdk
    public Builder<OptionsT> setMiniBenchmarkRequired(boolean miniBenchmarkRequired) {
      this.miniBenchmarkRequired = miniBenchmarkRequired;
      return this;
    }
@KeepForSdk
    public Builder<OptionsT> setMiniBenchmarkResult(MiniBenchmarkResult miniBenchmarkResult) {
      this.miniBenchmarkResult = miniBenchmarkResult;
      return this;
    }
@KeepForSdk
    public RunConfig<OptionsT> build() {
      // build performs no checks and passes a null marker, which the constructor ignores.
      return new RunConfig<>(this, null);
    }

    /**
     * These static accessors are how the RunConfig constructor reads the builder's state.
     */
    public static AcceleratableDetectorOptions getBaseOptions(Builder builder) {
      return builder.baseOptions;
    }

    public static MiniBenchmarkResult getMiniBenchmarkResult(Builder builder) {
      return builder.miniBenchmarkResult;
    }

    public static PipelineId getPipelineId(Builder builder) {
      return builder.pipelineId;
    }

    public static String getConfigName(Builder builder) {
      return builder.configName;
    }

    public static boolean isMiniBenchmarkRequired(Builder builder) {
      return builder.miniBenchmarkRequired;
    }
  }
}
