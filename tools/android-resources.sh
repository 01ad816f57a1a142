#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the AARs, links the app's and the libraries' resources
# with Debian's aapt, writes R.java for the app and each library package, and Robolectric's config.
# Env: W (work folder), PKG (app package), FRAMEWORK_RES, TEST_OUT (test classes folder).
set -euo pipefail
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "aapt or $FRAMEWORK_RES missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
GEN=target/generated-sources/aapt
rm -rf "$W/aar" "$W/classes" "$W/test-classes" "$W/app-res" "$GEN"
mkdir -p "$W/aar" "$W/classes" "$W/test-classes" "$GEN" "$TEST_OUT/com/android/tools"

# AARs: classes onto the class paths, res and assets into aapt (dependents first: first -S wins).
RES=() ASSETS=() LIBS=()
main=$(tr ':' '\n' < "$W/aars-main.txt")
for aar in $(tr ':' '\n' < "$W/aars-all.txt"); do
  d="$W/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  dest="$W/test-classes"; grep -qxF "$aar" <<< "$main" && dest="$W/classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  [ "$dest" = "$W/classes" ] || continue
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    [ -s "$d/R.txt" ] && LIBS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1) $d/R.txt")
  fi
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
done

# aapt v1 can't read some aapt2-era XML: <id name=.../>, re-declared android: attrs with a format,
# and forward @id/ references.
patch_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
}
for d in "$W"/aar/*/res; do patch_res "$d"; done
mkdir -p src/main/res && cp -r src/main/res "$W/app-res"
patch_res "$W/app-res"

[ -d src/main/assets ] && ASSETS=(-A src/main/assets "${ASSETS[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S "$W/app-res" "${RES[@]}" "${ASSETS[@]}" -J "$GEN" --output-text-symbols "$W" -F "$W/resources.ap_"

# Library R classes: each library's own symbols, with the final ids from the linked table.
for lib in "${LIBS[@]}"; do
  set -- $lib
  out="$GEN/${1//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$1" 'NR==FNR { v=$4; for (i=5;i<=NF;i++) v=v" "$i; final[$2" "$3]=v; next }
    ($2" "$3) in final { t[$2]=t[$2] "    public static " $1 " " $3 " = " final[$2" "$3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (k in t) print "  public static final class " k " {\n" t[k] "  }"; print "}" }' \
    "$W/R.txt" "$2" > "$out"
done

cat > "$TEST_OUT/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$W/resources.ap_
android_custom_package=$PKG
CFG
