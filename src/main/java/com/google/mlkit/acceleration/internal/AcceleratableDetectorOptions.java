package com.google.mlkit.acceleration.internal;

import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_acceleration.zzah;
import com.google.android.gms.internal.mlkit_acceleration.zzp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configuration options that can choose the hardware delegate for acceleration.
 *
 * @param <OptionsT> Child class of the options.
 */
@KeepForSdk
public interface AcceleratableDetectorOptions<OptionsT> {

  /**
   * @param runConfigName The run config name to assign.
   * @param isMiniBenchmarkRequired Whether the returned options are used for a benchmark.
   * @return A copy of these options with the given run config assigned.
   */
  @KeepForSdk
  OptionsT cloneWithRunConfigAssigned(String runConfigName, boolean isMiniBenchmarkRequired);

  /** Serializes a detector options object into string. */
  @KeepForSdk
  String encode();

  /** Deserializes detector options from string. */
  @KeepForSdk
  OptionsT decode(String encodedOptions);

  /** Returns whether these options are used for a benchmark. */
  @KeepForSdk
  boolean isForBenchmark();

  /** @return The choice of delegate. */
  @KeepForSdk
  String getRunConfigName();

  /** Returns the preferred hardware configs in the order of preference. */
  @KeepForSdk
  int[] getPreferredHardwareConfigs();

  /** Standard util class to serialize/de-serialize detector options. */
  @KeepForSdk
  class KeyValueEncoder {
    /**
     * Pairs are kept in insertion order, and encode() writes them in that same order.
     */
    private final List<Pair<String, String>> pairs = new ArrayList<>();

    @KeepForSdk
    public static KeyValueEncoder newInstance() {
      return new KeyValueEncoder();
    }

    @KeepForSdk
    public KeyValueEncoder addString(String key, String value) {
      // A null value is dropped, so the key is absent from the output and the decoder's getters
      // return null for it.
      if (value != null) {
        pairs.add(new Pair<>(key, value));
      }
      return this;
    }

    @KeepForSdk
    public KeyValueEncoder addInt(String key, int value) {
      return addString(key, String.valueOf(value));
    }

    @KeepForSdk
    public KeyValueEncoder addIntArray(String key, int[] array) {
      if (array == null) {
        return this;
      }

      // Every element is followed by " , ", including the last one. For example, {1, 2} becomes "1
      // , 2 , ".
      StringBuilder sb = new StringBuilder();
      for (int i : array) {
        sb.append(i);
        sb.append(" , ");
      }
      return addString(key, sb.toString());
    }

    @KeepForSdk
    public KeyValueEncoder addBoolean(String key, boolean value) {
      return addString(key, String.valueOf(value));
    }

    /**
     * Each pair is written as "key == value && ", with a trailing " && ". For example, ("a", "1")
     * gives "a == 1 && ". Keys and values are not escaped, so text containing " == " or " && " is
     * written as is.
     */
    @KeepForSdk
    public String encode() {
      StringBuilder sb = new StringBuilder();
      for (Pair<String, String> pair : pairs) {
        sb.append(pair.first).append(" == ").append(pair.second).append(" && ");
      }
      return sb.toString();
    }
  }

  /** Standard util class to serialize/de-serialize detector options. */
  @KeepForSdk
  class KeyValueDecoder {
    private final Map<String, String> valuesByKey;

    private KeyValueDecoder(String text) {
      valuesByKey = zzah.zzd(" && ").zzc().zzb(" == ").zza(text);
    }

    @KeepForSdk
    public static KeyValueDecoder newInstance(String text) {
      return new KeyValueDecoder(text);
    }

    @KeepForSdk
    public String getString(String key) {
      return valuesByKey.get(key);
    }

    /**
     * Returns null both for a missing value and for one that is not a valid int. The failure is
     * logged only when debug logging is enabled for this tag.
     */
    private static Integer parseIntOrNull(String valueStr) {
      if (valueStr == null) {
        return null;
      }
      try {
        return Integer.parseInt(valueStr);
      } catch (NumberFormatException e) {
        if (android.util.Log.isLoggable("AcceleratableOptions", Log.DEBUG)) {
          Log.d("AcceleratableOptions", "Value cannot be parsed to int: ".concat(valueStr));
        }
        return null;
      }
    }

    /**
     * Returns null if the key is missing or its value is not an int.
     */
    @KeepForSdk
    public Integer getInt(String key) {
      return parseIntOrNull(getString(key));
    }

    @KeepForSdk
    public int[] getIntArray(String key) {
      String value = getString(key);
      if (value == null) {
        return null;
      }
      List<Integer> integers = new ArrayList<>();
      Iterable<String> stringElements = zzah.zzd(" , ").zze(zzp.zzb()).zzc().zzf(value);
      for (String str : stringElements) {
        Integer i = parseIntOrNull(str);
        // One bad element makes the whole array null rather than returning a partial array.
        if (i == null) {
          return null;
        }
        integers.add(i);
      }

      // Unboxes the parsed Integers into a primitive array of the same length and order.
      Object[] elementObjects = integers.toArray();
      int[] elements = new int[elementObjects.length];
      for (int i = 0; i < elements.length; i++) {
        Object obj = elementObjects[i];
        Number num = (Number) obj;
        num.getClass();
        elements[i] = num.intValue();
      }
      return elements;
    }

    /**
     * Only the exact, case-sensitive strings "true" and "false" are accepted. Any other value,
     * such as "TRUE", yields null.
     */
    @KeepForSdk
    public Boolean getBoolean(String key) {
      String value = getString(key);
      if (value == null) {
        return null;
      }
      if (Boolean.TRUE.toString().equals(value)) {
        return true;
      }
      if (Boolean.FALSE.toString().equals(value)) {
        return false;
      }
      return null;
    }
  }
}
