#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the
# class path, and compiles all Android resources with aapt (v1) into
#   - target/generated-sources/r/**/R.java  (app package + every AAR package, same ids)
#   - target/android/resources.ap_          (binary resources apk Robolectric loads)
#   - target/generated-test-resources/com/android/tools/test_config.properties
# Also gathers the source roots (src/main/java, stubs) into target/merged-src, less the leave-out list.
# Usage: android-res.sh <basedir> <app-package> [extra app R packages, colon-separated] [leave-out list]
set -euo pipefail
BASE=$(cd "$1" && pwd); APP_PKG=$2; APP_EXTRA=${3:-}; LEAVE_OUT=${4:-}
T=$BASE/target
MAIN=$BASE/src/main

# sources: one folder that both kotlinc and javac compile, minus the files that do not compile yet
rm -rf "$T/merged-src"; mkdir -p "$T/merged-src"
for root in "$MAIN/java" "$BASE/stubs"; do
  [ -d "$root" ] && cp -r "$root/." "$T/merged-src/"
done
for f in $LEAVE_OUT; do rm -f "$T/merged-src/$f"; done
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { unzip -qo "$1" -d "$2"; }  # jar -> class dir

# AAR res/ is written for AAPT2; rewrite the few constructs aapt v1 rejects
aapt1_compat() {
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -E -i \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # aapt2 accepts forward references to ids that are only created later (@id/x); aapt1 needs @+id/x
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/android"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android" "$T/tmp" \
         "$T/generated-test-resources/com/android/tools"

RES_ARGS=(-S "$MAIN/res")
declare -A LIBR=()  # library package -> its R.txt
# main AARs: classes -> target/classes, res -> aapt
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar); d=$T/aar-unpacked/$name
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$T/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt1_compat "$d/res"
    RES_ARGS+=(-S "$d/res")
  fi
  # every library whose R.txt is non-empty gets its own R class
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then LIBR[$pkg]=$d/R.txt; fi
done
# test-only AARs (androidx.test:monitor, espresso-idling-resource): classes -> target/test-classes
for aar in "$T"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); d=$T/aar-unpacked/test-$name
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$T/test-classes"
done

# assets: the checked-in ones plus those packed here: templates.zip, modules.zip and app.apk (the
# core apk that ApkBuilder repackages: its manifest, a drawable icon and the lua/ runtime files)
GEN=$T/generated-assets; rm -rf "$GEN" "$T/core-apk"; mkdir -p "$GEN" "$T/core-apk/res/drawable"
[ -d "$MAIN/assets" ] && cp -r "$MAIN/assets/." "$GEN/"
jar --create --no-manifest --file "$GEN/templates.zip" -C "$MAIN/templates" .
jar --create --no-manifest --file "$GEN/modules.zip" -C "$MAIN/modules" .
cp -r "$MAIN/core-apk/res/." "$T/core-apk/res/"
cp "$MAIN/res/drawable-xhdpi/icon.png" "$T/core-apk/res/drawable/icon.png"
aapt package -f -M "$MAIN/core-apk/AndroidManifest.xml" -S "$T/core-apk/res" -I "$FRAMEWORK" -F "$GEN/app.apk"
jar --update --no-manifest --file "$GEN/app.apk" -C "$MAIN/resources" lua
ASSETS=(-A "$GEN")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" \
  ${APP_EXTRA:+--extra-packages "$APP_EXTRA"} \
  --output-text-symbols "$T/android" \
  -F "$T/android/resources.ap_"

# the app's own lua/ runtime files sit at the root of its apk, where ZipExtractor("lua", ...) reads them
jar --update --no-manifest --file "$T/android/resources.ap_" -C "$MAIN/resources" lua

# One R class per library package, as AGP does: the library's R.txt names the symbols, the app's
# R.txt (from aapt above) gives the final ids. (--extra-packages for all ~30 library packages also
# works but writes the full table into each: 1.27M lines of R.java, +13 s of build.)
gen_lib_r() { # <package> <library R.txt>
  local dir=$T/generated-sources/r/${1//.//}
  mkdir -p "$dir"
  awk 'FNR==NR { app[$2" "$3] = $0; next }
       { k = $2" "$3; if ((k in app) && !(k in seen)) { seen[k] = 1; print app[k] } }' \
      "$T/android/R.txt" "$2" | sort -s -k2,2 |
  awk -v pkg="$1" '
    BEGIN { print "/* generated by android-res.sh from R.txt */\npackage " pkg ";\n\npublic final class R {\n    private R() {}" }
    $2 != cur { if (cur != "") print "    }"; cur = $2; print "    public static final class " cur " {\n        private " cur "() {}" }
    $1 == "int"   { print "        public static final int " $3 " = " $4 ";" }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "        public static final int[] " $3 " = " v ";" }
    END { if (cur != "") print "    }"; print "}" }' > "$dir/R.java"
}
for p in "${!LIBR[@]}"; do gen_lib_r "$p" "${LIBR[$p]}"; done

# Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys; assets come from the apk (-A)
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(ls "$T"/aar/*.aar | wc -l) AARs, R for $APP_PKG + ${#LIBR[@]} library packages"
