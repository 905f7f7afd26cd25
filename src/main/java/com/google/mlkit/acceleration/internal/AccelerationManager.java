package com.google.mlkit.acceleration.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_acceleration.zzca;

import java.util.List;

/**
 * Application-facing interface to the acceleration service.
 *
 * @param <OptionsT> The type of detector options.
 * @param <InputT> The type of inputs.
 * @param <ResultT> The type of outputs.
 */
@KeepForSdk
public abstract class AccelerationManager<
    OptionsT extends AcceleratableDetectorOptions<OptionsT>, InputT, ResultT> {
  private final zza allowlistManager;
  private final zzl miniBenchmarkManager;

  @KeepForSdk
  public AccelerationManager(
      Context context,
      PipelineId pipelineId,
      AllowlistConfig<OptionsT> allowlistConfig,
      MiniBenchmarkConfig<OptionsT, InputT, ResultT> miniBenchmarkConfig,
      AccelerationLogger<OptionsT> logger) {
    this.allowlistManager = new zza(context, pipelineId, allowlistConfig, logger);
    this.miniBenchmarkManager =
        new zzl(context, pipelineId, miniBenchmarkConfig, logger);
  }

  /**
   * Fetches the best configured detector options from the acceleration service.
   *
   * @param baseOptions The detector options without any delegate information set on it.
   * @return The options of the first selected {@code RunConfig}, or {@code baseOptions} assigned
   *     to the default config if none was selected.
   */
  @KeepForSdk
  public OptionsT getBestConfiguredOptions(OptionsT baseOptions) {
    zzca.zza();
    // The allowlist manager's output is the input to the mini-benchmark manager, so it bounds
    // which configs the benchmark step can return. The first entry of the final list is used.
    List<RunConfig<OptionsT>> runConfigs =
        miniBenchmarkManager.zza(allowlistManager.zza(baseOptions));
    if (runConfigs.isEmpty()) {
      // No run config is available; fall back to the default config.
      if (android.util.Log.isLoggable("AccelerationManager", Log.DEBUG)) {
        Log.d("AccelerationManager", "getBestConfiguredOptions: fall back to default config");
      }
      // "default_config" is the same name RunConfig.isDefaultConfig() checks for. The false flag
      // marks these options as not used for a benchmark.
      return baseOptions.cloneWithRunConfigAssigned("default_config", false);
    }
    // Return the first RunConfig's options (configured to use a certain runtime configuration), not
    // the baseOptions.
    if (Log.isLoggable("AccelerationManager", Log.DEBUG)) {
      Log.d(
          "AccelerationManager", "getBestConfiguredOptions: ".concat(String.valueOf(runConfigs.get(0).getConfigName())));
    }
    // getConfiguredOptions() returns a fresh clone of the base options with this config's name and
    // the benchmark flag false. The cast to OptionsT is unchecked.
    return (OptionsT) runConfigs.get(0).getConfiguredOptions();
  }
}
