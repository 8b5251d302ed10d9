#!/usr/bin/env bash
# Run by the build (initialize phase): unpacks the AARs that Maven copied into target/aars, makes the
# R classes and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
framework_res=$1
t=$PWD/target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
unpack() { # aar, folder its classes go to
    local d=$t/aar/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    done
    return 0
}
for aar in "$t"/aars/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/test-aars/*.aar; do unpack "$aar" "$t/test-aar-classes"; done
# Debian's aapt wants <item type="id"> where these AARs write <id>.
sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$t"/aar/*/res/values/values.xml
res=()
for name in biometric-1.1.0 fragment-1.3.6 core-1.6.0 lifecycle-runtime-2.3.1 lifecycle-viewmodel-2.3.1 savedstate-1.1.0; do
    res+=(-S "$t/aar/$name/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages com.instabug.survey:androidx.core:androidx.fragment:androidx.activity:androidx.biometric:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.lifecycle.viewmodel.savedstate:androidx.savedstate:androidx.loader:androidx.viewpager:androidx.customview:com.facebook.react \
    -S src/main/res "${res[@]}"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.gardaren.webauth
PROPS
