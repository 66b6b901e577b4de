#!/bin/sh
# Build step (Maven's generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes into target/classes, and links the app's and the libraries'
# resources with aapt into the R classes and a resource apk that Robolectric loads.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

RES=""
PACKAGES=""
for aar in $T/aar/*.aar; do
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    PACKAGES="${PACKAGES:+$PACKAGES:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done

rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res $RES \
    --extra-packages "$PACKAGES" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=free.football.country.league.india
EOF
