#!/bin/bash
# usage: aapt.sh <basedir> <builddir> [extra R packages, colon-separated]
set -euo pipefail
BASE=$1; OUT=$2; APP_EXTRA_PACKAGES=${3:-}
bash "$BASE/build/unpack-aars.sh" "$OUT" nomerge
AARS=$OUT/aars
find "$AARS" -path "*/res/values*/*.xml" -print0 | xargs -0 -r perl -pi "$BASE/build/fix-res.pl"
GEN=$OUT/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT/test-classes/com/android/tools"
# aapt v1 wants an id declared before an @id/ use; declare every @+id/ up front
mkdir -p "$OUT/ids-res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$AARS"/*/res 2>/dev/null | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'; } > "$OUT/ids-res/values/ids.xml"
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
RES_ARGS+=(-S "$OUT/ids-res")
EXTRA=$(IFS=:; echo "${PKGS[*]}${APP_EXTRA_PACKAGES:+:$APP_EXTRA_PACKAGES}")
aapt package -f -m --auto-add-overlay --no-version-vectors --output-text-symbols "$OUT" \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -A "$BASE/src/main/assets" -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
P
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files"
