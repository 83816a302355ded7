#!/bin/bash
# Android resources for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
#     into target/aar/<artifact>-<version>/ and puts their classes.jar (+ libs/*.jar) into
#     target/classes (main) or target/test-classes (test-only AARs, e.g. androidx.test:monitor);
#  2. runs aapt on src/main/res + every AAR's res/: R.java for the app package and for each
#     library package that has an R.txt (--extra-packages), and the resources .ap_ Robolectric loads;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resources.
# usage: aapt-res.sh <project basedir> <project build directory>
set -euo pipefail
BASE=$1
T=$2
AAPT=${AAPT:-aapt}
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$T/generated-sources/r
APK=$T/resources.ap_
CFG=$T/generated-test-resources/aapt/com/android/tools/test_config.properties

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt-res.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2
  exit 1
fi

unzip_to() { # <zip> <dir>
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# ---- 1. unpack AARs, classes onto the class path ------------------------------------------
mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
AAR_DIRS=()
unpack() { # <aar file> <classes dir> [res]  (res: its res/ and R.txt go to aapt)
  local f=$1 out=$2 name d stamp
  name=$(basename "$f" .aar)
  d=$T/aar/$name
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip_to "$f" "$d"
    # AARs are built with aapt2; two of its liberties break aapt (v1) in values files:
    #  <id name="x"/> shorthand               -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/> in a declare-styleable ("already defined") -> drop the format
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
    fi
    touch "$d/.unpacked"
  fi
  stamp=$out/.aar/$name
  if [ ! -f "$stamp" ] || [ "$d/.unpacked" -nt "$stamp" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # a service list another AAR also carries (ACRA's dialog and http plugins each list a
      # ConfigurationBuilderFactory) is joined with it, not replaced
      rm -rf "$T/services.kept"; [ -d "$out/META-INF/services" ] && cp -r "$out/META-INF/services" "$T/services.kept"
      unzip_to "$j" "$out"
      for s in "$T"/services.kept/*; do sort -u "$s" "$out/META-INF/services/${s##*/}" -o "$out/META-INF/services/${s##*/}"; done
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    mkdir -p "$out/.aar"; touch "$stamp"
  fi
  if [ "${3:-}" = res ]; then AAR_DIRS+=("$d"); fi
}
shopt -s nullglob
declare -A MAIN=()
for f in "$T"/aar-files/main/*.aar; do MAIN[$(basename "$f")]=1; unpack "$f" "$T/classes" res; done
for f in "$T"/aar-files/test/*.aar; do
  [ -n "${MAIN[$(basename "$f")]:-}" ] || unpack "$f" "$T/test-classes"
done

# ---- 2. aapt ------------------------------------------------------------------------------
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")
S_ARGS=()   # first -S wins: the app's res override the libraries' (the AARs here define no name twice)
[ -d "$RES" ] && S_ARGS=(-S "$RES")
PKGS=()
for d in "${AAR_DIRS[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
# the code also imports com.at.prironor.commons.R and com.at.msa.R: the same resources under those names
PKGS+=(com.at.prironor.commons com.at.msa)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
# aapt (v1) rejects a layout's @id/x that comes before the @+id/x defining it (aapt2 allows it):
# declare every id the AARs' R.txt files list up front, as the lowest-priority overlay.
IDS=$T/aar-ids/res/values/ids.xml
mkdir -p "$(dirname "$IDS")"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  cat "$T"/aar/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print $3}' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS.tmp"
cmp -s "$IDS.tmp" "$IDS" && rm "$IDS.tmp" || mv "$IDS.tmp" "$IDS"
S_ARGS+=(-S "$T/aar-ids/res")
A_ARGS=()
[ -d "$ASSETS" ] && A_ARGS=(-A "$ASSETS")

# skip when nothing changed since the last run
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "$MANIFEST" "$RES" "$T/aar" ${A_ARGS[1]:+"$ASSETS"} "$0" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "aapt-res.sh: resources up to date"
else
  rm -rf "$GEN"; mkdir -p "$GEN"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" -I "$FRAMEWORK" "${S_ARGS[@]}" "${A_ARGS[@]}" \
    -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
    -F "$APK.tmp"
  mv "$APK.tmp" "$APK"
  echo "aapt-res.sh: R.java for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | grep -c .) library packages, $APK"
fi

# ---- 3. Robolectric: binary resources from the .ap_ ---------------------------------------
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
