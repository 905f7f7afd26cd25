#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, builds the JNI stand-ins
# in stubs/native, and compiles the resources with Debian's aapt into R classes and a resource APK
# that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
root=$(pwd); t=$root/target
mkdir -p "$t/classes/com/android/tools" "$t/native" "$t/generated-sources/r" "$t/aar-x"
res_args=(); packages=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=$t/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # aapt 1 knows <item type="id">, not the newer <id> tag
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    fi
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$root"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  so=$t/native/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c" -lpthread
done
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
cat > "$t/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.torrono.mobile.jszs
P
