#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources); needs Debian's aapt + android-framework-res.
#  1. extracts each AAR that maven-dependency-plugin copied to target/aar-files (main) and
#     target/aar-test-files (test-only, e.g. androidx.test:monitor) into target/aar[-test]/<groupId.artifactId>/
#     and unpacks its classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes;
#  2. runs aapt over src/main/res + every AAR res/ (app first = highest priority) and src/main/assets +
#     AAR assets/: writes R.java for the app package and for every AAR package that has resources
#     (target/generated-sources/r) and the binary resource package target/resources.ap_ for Robolectric.
# usage: android-prep.sh <java.home> <project.basedir> <project.build.directory>
set -euo pipefail
JAR="$1/bin/jar"; BASE="$2"; OUT="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt or $FRAMEWORK missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

explode() {  # explode <dir of *.aar> <extract dir> <class output dir>
  local src="$1" dst="$2" classes="$3" aar name j
  mkdir -p "$dst" "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "${dst:?}/$name"; mkdir -p "$dst/$name"
    (cd "$dst/$name" && "$JAR" xf "$aar")
    for j in "$dst/$name/classes.jar" "$dst/$name"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && "$JAR" xf "$j"); fi
    done
  done
}
explode "$OUT/aar-files"      "$OUT/aar"      "$OUT/classes"
explode "$OUT/aar-test-files" "$OUT/aar-test" "$OUT/test-classes"

ARGS=(-S "$BASE/src/main/res"); PKGS=(com.nortator.base com.kf5.sdk)
[ -d "$BASE/src/main/assets" ] && ARGS+=(-A "$BASE/src/main/assets")
for d in "$OUT"/aar/*; do
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ARGS+=(-A "$d/assets"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
GEN="$OUT/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
ARGS+=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
set -x
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${ARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_"
