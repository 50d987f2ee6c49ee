#!/bin/bash
# Run by exec-maven-plugin (working dir = project base dir) in generate-sources, after
# maven-dependency-plugin copied all AARs to target/aar/<scope>/:
# 1) unpack each AAR; its classes.jar (+ libs/*.jar) go to target/classes
#    (test-scope AARs, e.g. androidx.test:monitor, to target/test-classes);
# 2) aapt: R.java for the app + every library package that has resources, and the resources APK;
# 3) write Robolectric's com/android/tools/test_config.properties (binary resources).
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.pelvavan.main
res=(-S src/main/res); pkgs=()
for f in target/aar/*/*.aar; do
  scope=$(basename "$(dirname "$f")"); d=target/aar/unpacked/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ "$scope" = test ]; then dest=target/test-classes; else dest=target/classes; fi
  mkdir -p "$dest"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
mkdir -p target/generated-sources/r
cmd=(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW"
     "${res[@]}" ${extra:+--extra-packages "$extra"}
     -J target/generated-sources/r -F target/resources.ap_)
echo "${cmd[*]}"
"${cmd[@]}"
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=$PKG
PROPS
