/*
 * Immutable holder of four strings that identify a pipeline, compared by value. The constructor
 * stores each string as given. equals checks all four fields against any PipelineId through its
 * getters, and hashCode mixes the same four fields, so objects that are equal also hash alike.
 */
package com.google.mlkit.acceleration.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

final class AutoValue_PipelineId extends PipelineId {

  private final String namespace;

  private final String name;

  private final String clientLibraryName;

  private final String clientLibraryVersion;

  /**
   * The marker argument is never read. The fields are not null-checked, yet equals and hashCode
   * call methods on each one, so every argument must be non-null.
   */
  public AutoValue_PipelineId(
      String namespace,
      String name,
      String clientLibraryName,
      String clientLibraryVersion,
      zze marker) {
    this.namespace = namespace;
    this.name = name;
    this.clientLibraryName = clientLibraryName;
    this.clientLibraryVersion = clientLibraryVersion;
  }

  @KeepForSdk
  @Override
  public String getNamespace() {
    return namespace;
  }

  @KeepForSdk
  @Override
  public String getName() {
    return name;
  }

  @KeepForSdk
  @Override
  public String getClientLibraryName() {
    return clientLibraryName;
  }

  @KeepForSdk
  @Override
  public String getClientLibraryVersion() {
    return clientLibraryVersion;
  }

  @Override
  public String toString() {
    return "PipelineId{"
        + "namespace=" + namespace + ", "
        + "name=" + name + ", "
        + "clientLibraryName=" + clientLibraryName + ", "
        + "clientLibraryVersion=" + clientLibraryVersion
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The test is against PipelineId rather than this class, and the other side is read through
    // its getters, so any PipelineId implementation with the same four values counts as equal.
    if (o instanceof PipelineId) {
      PipelineId that = (PipelineId) o;
      return (this.namespace.equals(that.getNamespace()))
           && (this.name.equals(that.getName()))
           && (this.clientLibraryName.equals(that.getClientLibraryName()))
           && (this.clientLibraryVersion.equals(that.getClientLibraryVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field's hash, in field order, with
    // int overflow wrapping silently. The first step turns 1 into 1000003 before namespace's hash
    // is XORed in, so swapping two field values usually changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= namespace.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= clientLibraryName.hashCode();
    h$ *= 1000003;
    h$ ^= clientLibraryVersion.hashCode();
    return h$;
  }

}
