package com.google.mlkit.acceleration.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_acceleration.zze;

/** A general exception thrown by the acceleration service due to infrastructure failures. */
@KeepForSdk
public class AccelerationInfraException extends Exception {
  /** Indicates a storage access failure. */
  @KeepForSdk public static final int STORAGE_ACCESS_ERROR = 1;

  /** Indicates a failure when getting GPU info. */
  @KeepForSdk public static final int GET_GPU_INFO_ERROR = 2;

  private final int errorCode;
  private final int errorType;

  public AccelerationInfraException(int errorType, Throwable cause) {
    super("Acceleration infra failed with error " + errorType, cause);
    this.errorType = errorType;
    // The code stays -1 unless the type is GET_GPU_INFO_ERROR and the cause is a zze. Only then is
    // the code read from the cause.
    int code = -1;
    if (errorType == GET_GPU_INFO_ERROR && cause instanceof zze) {
      code = ((zze) cause).zza();
    }
    this.errorCode = code;
  }

  /**
   * Always uses GET_GPU_INFO_ERROR as the type, whatever the cause is.
   */
  public static AccelerationInfraException fromCause(Throwable cause) {
    return new AccelerationInfraException(GET_GPU_INFO_ERROR, cause);
  }

  /** Returns the error type of the current exception. */
  @KeepForSdk
  public int getErrorType() {
    return this.errorType;
  }

  /**
   * The error code taken from the cause if the type of current exception is {@link
   * #GET_GPU_INFO_ERROR}, or -1 otherwise.
   */
  @KeepForSdk
  public int getErrorCode() {
    return this.errorCode;
  }
}
