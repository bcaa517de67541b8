#!/usr/bin/env bash
# Android glue for a plain Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpack every AAR Maven resolved (lists written by dependency:build-classpath)
#  2. put their classes.jar / libs/*.jar content into target/classes (main AARs)
#     or target/test-classes (test-scope AARs, e.g. androidx.test:monitor)
#  3. run aapt once over app res + all AAR res -> resource APK for Robolectric,
#     R.java for the app package and for every library package that has an R.txt
# Inputs (environment): AAR_LIST TEST_AAR_LIST MANIFEST RES_DIR ASSETS_DIR WORK_DIR
#                       CLASSES_DIR TEST_CLASSES_DIR GEN_DIR APK [AAPT] [FRAMEWORK_RES]
set -euo pipefail
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$WORK_DIR/aar" "$GEN_DIR" "$APK"
mkdir -p "$WORK_DIR/aar" "$GEN_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$(dirname "$APK")"

# unzip that tolerates empty archives (exit 1 = warning, 11 = nothing matched)
xunzip() { unzip -q -o "$@" || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ] || exit $rc; }; }

aar_dirs=()
n=0
unpack_list() {   # $1 = list file (':'-separated paths, Maven order), $2 = classes destination
  local list=$1 dest=$2 aar dir j
  [ -s "$list" ] || return 0
  IFS=: read -r -a aars < "$list" || true   # file has no trailing newline
  for aar in "${aars[@]}"; do
    case "$aar" in *.aar) ;; *) continue ;; esac
    n=$((n + 1))   # numbered dirs: two different AARs can share a file name (runtime-1.1.1.aar)
    dir="$WORK_DIR/aar/$(printf '%02d' $n)-$(basename "$aar" .aar)"
    xunzip "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && xunzip "$dir/classes.jar" -d "$dest"
    for j in "$dir"/libs/*.jar; do
      [ -f "$j" ] && xunzip "$j" -d "$dest"
    done
    [ "$dest" = "$CLASSES_DIR" ] && aar_dirs+=("$dir")
  done
  return 0
}
unpack_list "$AAR_LIST" "$CLASSES_DIR"
unpack_list "$TEST_AAR_LIST" "$TEST_CLASSES_DIR"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
res_args=(-S "$RES_DIR")
asset_args=()
[ -d "$ASSETS_DIR" ] && asset_args+=(-A "$ASSETS_DIR")
pkgs=()
for dir in "${aar_dirs[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_args+=(-A "$dir/assets"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && [[ " ${pkgs[*]} " != *" $pkg "* ]]; then pkgs+=("$pkg"); fi
  fi
done
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN_DIR" "${extra[@]}" -F "$APK"

# A <permission> in the manifest makes aapt write Manifest.java next to every R.java it writes
# (app package and each --extra-packages one); the app's own hand-written
# com.talrotor.AttendanceApp.Manifest would clash ("duplicate class"): drop all generated Manifest.java.
find "$GEN_DIR" -name Manifest.java -delete
echo "android-prep: ${#aar_dirs[@]} AARs, R for $app_pkg + ${#pkgs[@]} library packages, apk $APK"
