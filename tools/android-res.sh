#!/usr/bin/env bash
# Android side of the Maven build (run by exec-maven-plugin in generate-sources, from the project root):
# unpacks the AARs that Maven copied to target/aars (their classes into target/classes, their res next to
# them), links the app's res with theirs through Debian's aapt into the R classes and the resource apk,
# and tells Robolectric where the manifest and that apk are.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=
for aar in "$T"/aars/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ]; then
        # This aapt does not read <id name="x"/> in values.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+="${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obnolix.royal_taxi.driver
PROPS
