#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, puts their classes on the class path
# (<target>/classes), compiles the app's and the AARs' resources with aapt into R.java and a
# resources apk, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.briravan
PROPS
