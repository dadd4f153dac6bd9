#!/usr/bin/env bash
# Maven runs this in generate-sources: it unpacks the AAR dependencies (their classes into
# target/classes) and compiles the app's and their resources with Debian's aapt, as
# ../shared/android-build.md says. The first commit's R.java stays the app's R.
set -e
gen=target/generated-sources/r
rm -rf target/aar "$gen"
mkdir -p target/aar "$gen" target/classes/com/android/tools
res=() paketler=()
for f in target/aar-files/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$d/res" ]; then
        # aapt 1 refuses <id name="x"/> in values.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && paketler+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/otoparkmatik.ap_ \
    --extra-packages "$(IFS=:; echo "${paketler[*]}")"
rm "$gen/com/ixterix/otoparkmatik/R.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/otoparkmatik.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > target/classes/com/android/tools/test_config.properties
