#!/usr/bin/env bash
# Build step, run by the pom (generate-sources) from the project root: unpacks each library aar that
# Maven copied to target/aars, compiles src/main/res with the aars' res into R.java and
# target/resources.ap_ (Debian's aapt), and points Robolectric at the manifest and those resources.
set -euo pipefail
jar=${1:-jar}
t=$PWD/target
mkdir -p "$t/tmp" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
    d=$t/aars-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        (cd "$d" && "$jar" xf "$aar")
        # aapt v1 rejects <id name="x"/> (lifecycle, savedstate): write it the old way.
        find "$d" -path '*/res/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    fi
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.obbevel.blockouthd
END
