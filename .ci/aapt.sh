#!/usr/bin/env bash
# Unpacks the AARs and makes R with Debian's aapt (run by the pom in generate-sources).
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES=() ; PKGS=()
for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# AARs that only the tests use (androidx.test, under Robolectric): their classes go to test-classes.
mkdir -p $T/test-classes
for a in $T/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$a")" ] && continue
    unzip -q -o -j "$a" classes.jar -d $T/aar-x/test
    unzip -q -o $T/aar-x/test/classes.jar -d $T/test-classes
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
