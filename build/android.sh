#!/bin/bash
# Android part of the build, run by Maven in generate-sources (see pom.xml):
# unpacks the AARs' classes onto the class paths, links src/main/res with the AARs' res through aapt
# into target/resources.ap_ (and the AARs' R classes), and writes Robolectric's test_config.properties.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/build-src" "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r"
res=()
pkgs=()
unpack() { # dir-of-aars classes-dir [link-res]
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        n=$(basename "$a" .aar)
        d="$T/aar/$n"
        [ -d "$d" ] && [ -z "$3" ] && { [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'; continue; }
        mkdir -p "$d"
        unzip -q -o "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
        if [ -n "$3" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            # aapt reads <item type="id" name="x"/>, not aapt2's <id name="x"/>
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$d/res")
            pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$T/aars" "$T/classes" res
unpack "$T/test-aars" "$T/test-classes"
assets=()
[ -d "$B/src/main/assets" ] && assets+=(-A "$B/src/main/assets")
[ -d "$T/assets" ] && assets+=(-A "$T/assets")
# the engine's own assets stand-in (animation files its calls name)
[ -d "$B/stubs/assets" ] && assets+=(-A "$B/stubs/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
    "${assets[@]}" -I "$FW" ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the app's own R and Manifest are in src/main/java/com/calvoria/mslict
rm -f "$T/generated-sources/r/com/calvoria/mslict/R.java" "$T/generated-sources/r/com/calvoria/mslict/Manifest.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.calvoria.mslict
P
