#!/usr/bin/env bash
# Run by Maven (generate-resources): unpacks the AARs that the dependency plugin copied into
# target/aar, links the app's and the libraries' resources with Debian's aapt into the resource apk
# that Robolectric loads, writes the libraries' R classes, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/aar-classes" "$t/generated-sources/r" "$t/robolectric-config"
mkdir -p "$t/aar-x" "$t/aar-classes" "$t/generated-sources/r" "$t/robolectric-config/com/android/tools"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  x="$t/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/aar-classes"
  done
  if [ -d "$x/res" ]; then
    # aapt 1 knows neither android:lStar (API 31) nor aapt2's <id name="x"/> shorthand.
    find "$x/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
# The app's own R is the committed R.java; public.xml keeps the linked ids equal to it.
rm -rf "$t/generated-sources/r/com/peltevel/notify"
cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.peltevel.notify
PROPS
