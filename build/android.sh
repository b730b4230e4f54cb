#!/usr/bin/env bash
# The Android part of a module's build, run by Maven before compiling (root pom, exec-maven-plugin).
# Maven puts no AAR on a class path: this unpacks each AAR that Maven copied to target/aars, puts its
# classes on target/classes, makes R (the app's and each AAR's) and target/resources.ap_ with Debian's
# aapt, and writes test_config.properties so that Robolectric loads those resources and the manifest.
set -euo pipefail
module=$(cd "$1" && pwd)
target=$module/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/aar"

res=()
packages=()
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$target/classes"
        fi
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done

# The stand-ins' resources (stubs/src/main/res), with R under the package of the library that they
# stand in for, as that library's AAR would bring them.
res+=(-S "$(cd "$(dirname "$0")/.." && pwd)/stubs/src/main/res")
packages+=(android.support.wearable)

extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$module/src/main/AndroidManifest.xml" \
    -S "$module/src/main/res" "${res[@]}" \
    "${extra[@]}" \
    -I "$framework" \
    -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$module/src/main/AndroidManifest.xml
android_custom_package=com.melvetia.music.player
PROPERTIES
