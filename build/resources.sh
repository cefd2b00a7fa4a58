#!/bin/bash
# Builds what the Android tool chain would: puts each unpacked AAR's classes on the class path,
# runs Debian's aapt over the app's and the AARs' resources to make R and the resource table,
# and writes the test_config.properties through which Robolectric finds them.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=()
packages=()
for file in "$target"/aar-files/*.aar; do
  name="$(basename "$file" .aar)"
  aar="$target/aars/$name"
  if [ ! -d "$aar" ]; then mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; fi
  if [ -f "$aar/classes.jar" ]; then
    (cd "$target/classes" && unzip -qo "$aar/classes.jar")
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$target/aar-res/$name"
    cp -r "$aar/res" "$target/aar-res/$name"
    # aapt v1 takes ids only as <item type="id" name="x"/>
    find "$target/aar-res/$name" -name '*.xml' -path '*values*' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$target/aar-res/$name")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${args[@]}" -I "$framework" "${assets[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.valvonex.videodownloader"
  if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"
