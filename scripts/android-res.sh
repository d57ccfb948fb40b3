#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, links the app's and their resources with Debian's aapt
# (R.java for the app and each library package, resources.ap_ for Robolectric) and puts the
# AARs' classes on the class path.
# Usage: android-res.sh AAR_DIR GEN_DIR CLASSES_DIR RESOURCES_AP
set -euo pipefail
aars=$1 gen=$2 classes=$3 apk=$4
unpacked=$(dirname "$aars")/aar-unpacked
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$classes"

res_args=() packages=()
for aar in "$aars"/*.aar; do
    dir="$unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF)
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$apk" -S src/main/res "${res_args[@]}" --extra-packages "$extra"
