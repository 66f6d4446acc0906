#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes on the class path, makes R with Debian's
# aapt for the app, the libraries' package and each AAR package with resources, and packs the
# resources and assets for Robolectric (com/android/tools/test_config.properties).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/aar-classes" "$out/classes" "$out/generated-sources/r" \
  "$out/test-classes/com/android/tools"
res_dirs=()
packages=com.tellato.android.cm_libs
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/aar-classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -rf "$out/aar-classes/META-INF"
cp -a "$out/aar-classes/." "$out/classes/"
args=(--auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res"
  "${res_dirs[@]}" -I "$framework" --extra-packages "$packages")
printf '%s\n' "${args[@]}" > "$out/aapt-args.txt"
aapt package -f -m "${args[@]}" -A "$root/src/main/assets" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=pl.oblevia.talkingcats
PROPS
