#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars (main: to target/classes, test: to
# target/test-classes), builds R and target/resources.ap_ with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -e
T=target
A=$T/aars
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""
PKGS=""
for f in $A/main/*.aar $A/test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  case $f in $A/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  case $f in $A/main/*)
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)" ;;
  esac
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $RES -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ --extra-packages "${PKGS#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=sytazo.messages\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
