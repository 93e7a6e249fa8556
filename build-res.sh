#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar: puts each AAR's classes
# in target/classes, then Debian's aapt makes R for the app and the androidx packages and the
# resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar-res $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-res/$(basename "$aar" .aar)
  unzip -qqo "$aar" classes.jar "res/*" R.txt AndroidManifest.xml -d "$d" >/dev/null 2>&1 || true
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $t/classes >/dev/null 2>&1 || true
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# aapt 1 reads neither <id name=".."/> nor android:lStar (newer than its framework-res).
find $t/aar-res -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
