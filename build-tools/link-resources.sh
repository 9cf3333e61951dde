#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the classes of the AARs on the class path and links
# the app's resources with those of the AARs through Debian's aapt, which writes R for the app and
# for each AAR's package, and the resource package that Robolectric reads.
# aapt v1 reads no aapt2 syntax, so each AAR's res/ is first rewritten to the older forms:
# <id name=…/> becomes <item type="id">, forward @id/ references become @+id/, an android: attribute
# redeclared with a format inside a styleable loses the format, and android:lStar (API 31, unknown
# to the framework-res that aapt links against) is dropped.
set -euo pipefail
target="$1"; basedir="$2"; package="$3"; framework="$4"
aars="$target/aars"; classes="$target/classes"; resdir="$target/aar-res"; rsrc="$target/generated-sources/r"
mkdir -p "$classes" "$resdir" "$rsrc" "$basedir/src/main/assets"
sources=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); out="$resdir/$name"
  if [ ! -e "$out/.done" ]; then
    rm -rf "$out"; mkdir -p "$out"
    if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
      unzip -qo "$aar" classes.jar -d "$out"
      unzip -qo "$out/classes.jar" -x 'META-INF/*' -d "$classes"
      # Kotlin finds a library's top-level functions (isVisible, bundleOf...) through its module file.
      unzip -qo "$out/classes.jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true
    fi
    unzip -qo "$aar" AndroidManifest.xml 'res/*' -d "$out" 2>/dev/null || true
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*/*.xml' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
        s/<attr name="android:lStar"\s*\/>//g;' {} +
      find "$out/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    touch "$out/.done"
  fi
  if [ -d "$out/res" ]; then
    sources+=(-S "$out/res")
    packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -f "$target/resources.ap_"
aapt package -f -m --auto-add-overlay -J "$rsrc" -M "$basedir/src/main/AndroidManifest.xml" \
  -S "$basedir/src/main/res" "${sources[@]}" -A "$basedir/src/main/assets" -I "$framework" \
  -F "$target/resources.ap_" --extra-packages "$extra" 2>&1 | { grep -v "nothing matches overlay" || true; }
status=${PIPESTATUS[0]}
# The AARs' code reads ColorStateListItem_android_lStar, dropped above: it takes the index of the
# app-namespace lStar of the same styleable, so both read one attribute.
find "$rsrc" -name R.java -exec perl -0pi -e \
  's/(\n(\s*)public static final int ColorStateListItem_lStar = (\d+);)(?![\s\S]*ColorStateListItem_android_lStar)/$1\n$2public static final int ColorStateListItem_android_lStar = $3;/' {} +
[ "$status" -eq 0 ] && test -s "$target/resources.ap_" && test -s "$rsrc/${package//.//}/R.java"
