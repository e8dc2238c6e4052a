#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) from the project root.
# Unpacks the AARs that copy-dependencies put in target/aar/main and target/aar/test:
# their classes.jar (and libs/*.jar) into target/classes, or target/test-classes for
# test-only ones. Then one aapt run over src/main/res and every AAR's res writes the
# R classes (app's and each library's) to target/generated-sources/r and the
# resource package Robolectric loads to target/app.ap_.
set -e
T=target
X=$T/aar/unpacked
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=""
PKGS=""
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -d "$X/$name" ] && continue          # test scope lists the main AARs again
  out=$T/classes
  case "$aar" in */aar/test/*) out=$T/test-classes ;; esac
  unzip -qo "$aar" -d "$X/$name"
  for jar in "$X/$name"/classes.jar "$X/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$X/$name/res" ]; then
    # aapt v1 knows <item type="id" name="x"/>, not aapt2's <id name="x"/>
    find "$X/$name/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    RES="$RES -S $X/$name/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X/$name/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then PKGS="$PKGS${PKGS:+:}$pkg"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res $RES \
  -J "$T/generated-sources/r" -F "$T/app.ap_" ${PKGS:+--extra-packages "$PKGS"}
