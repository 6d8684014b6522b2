#!/usr/bin/env bash
# Makes R for com.syvivel.sports and target/resources.ap_ from the app's resources and the unpacked AARs.
# Usage: aapt.sh <unpacked aar folder> <framework-res.apk> <target folder> <R source folder>
set -eo pipefail
x=$1 framework=$2 target=$3 rdir=$4
aapt package -f -x -M src/build/framework-stub/AndroidManifest.xml -S src/build/framework-stub/res \
    -I "$framework" -F "$target/framework-stub.apk"
pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x"/*/AndroidManifest.xml | sort -u | paste -sd:)
res=()
for d in "$x"/*/res; do res+=(-S "$d"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" "${res[@]}" \
    -I "$framework" -I "$target/framework-stub.apk" -J "$rdir" --extra-packages "$pk" \
    -F "$target/resources.ap_" 2>&1 | { grep -v 'is beyond type entryCount\|entry count inconsistent' || true; }
