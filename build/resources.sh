#!/usr/bin/env bash
# Unpacks the AARs listed in pom.xml, puts their classes on the class path and makes R and
# target/resources.ap_ with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/assets
packages=()
resdirs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for v in "$d"/res/values*/values*.xml; do
      [ -f "$v" ] || continue
      sed -i -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' \
             -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' "$v"
    done
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
done
rm -rf $T/assets && mkdir -p $T/assets
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
# Leaflet, unpacked from its Maven artifact by pom.xml, next to map-leaf.html
cp -r $T/leaflet/META-INF/resources/webjars/leaflet/1.9.4/dist $T/assets/leaflet
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tordetor.NOAANow
PROPS
