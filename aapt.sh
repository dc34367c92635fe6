#!/usr/bin/env bash
# Resource step of the build (run by exec-maven-plugin at generate-sources, argument: target/).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, rewrites the few newer
# resource syntaxes Debian's aapt rejects, builds target/resources.ap_ and the R classes of the app,
# of the packages the code names for them and of each AAR, and puts the AARs' classes on the class path.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")" && pwd)
G=$T/generated-sources/aapt
rm -rf "$T/aar" "$G"
mkdir -p "$T/aar" "$G" "$T/classes" "$T/test-classes"
res=()
pkgs=com.syrovia.common:com.syrovia.view:r2
unpack() { # aar, classes dir
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
            s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g' {} +
        find "$d/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        res+=(-S "$d/res")
    fi
    local p
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs=$pkgs:$p
}
for f in "$T"/aars/main/*.aar; do unpack "$f" "$T/classes"; done
for f in "$T"/aars/test/*.aar; do unpack "$f" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$B/src/main/res" -A "$B/src/main/assets" "${res[@]}" --extra-packages "$pkgs" \
    -J "$G" -F "$T/resources.ap_"
