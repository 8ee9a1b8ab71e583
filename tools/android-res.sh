#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AAR dependencies (classes into the class path, resources for
# aapt), links the app's resources with every library's into R and a resource apk, and tells Robolectric
# where that apk is.
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(); packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
        done
        # aapt 1 reads ids only in the <item type="id"> form.
        [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' \
            -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
echo "android_resource_apk=$(realpath "$out/resources.ap_")" > "$out/test-classes/com/android/tools/test_config.properties"
