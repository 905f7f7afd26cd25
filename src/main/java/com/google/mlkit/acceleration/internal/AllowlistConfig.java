package com.google.mlkit.acceleration.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * An interface where clients can provide necessary information for the allowlisting process.
 *
 * @param <OptionsT> Options class for Acceleratable detector implementations.
 */
@KeepForSdk
public interface AllowlistConfig<
        OptionsT extends AcceleratableDetectorOptions<OptionsT>> {
  /** Implements the decision logic to judge if an OptionsT instance supports a RunConfig. */
  @KeepForSdk
  boolean isRunConfigCompatibleWithOptions(String runConfigName, OptionsT options);

  /** Returns the path to the allowlist file included in the bundled assets. */
  @KeepForSdk
  String getBundledAllowlistAssetPath();

  /**
   * Returns {@code true} if the runConfig uses gpu; {@code false} otherwise.
   */
  @KeepForSdk
  boolean runConfigUsesGpu(String runConfigName);
}
