#!/usr/bin/env bash
# Called by the pom (generate-sources) with the AAR files: unpacks them, puts their classes into
# target/classes and runs Debian's aapt on src/main/res and their resources, giving the R sources
# (target/generated-sources/r) and the resource apk Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
T=target
AARS=$T/aars
if [ ! -f $AARS/.stamp ] || [ pom.xml -nt $AARS/.stamp ]; then
    rm -rf $AARS $T/classes $T/resources.ap_
fi
mkdir -p $AARS $T/classes $T/generated-sources/r
res=() pkgs=()
for aar in "$@"; do
    d=$AARS/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        # aapt v1 rejects <id name=".."/> in values: write it as an id item
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[^>]*></id>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
        done
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
touch $AARS/.stamp
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_ | head -1)" ]; then
    exit 0
fi
rm -rf $T/generated-sources/r/*
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$extra"
