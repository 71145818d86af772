#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# rewrites the few resource forms Debian's aapt (v1) can't read, and runs aapt once for the
# app and every library: R.java for each, and the resource apk Robolectric loads.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; out=$target/aars-unpacked; classes=$target/classes
mkdir -p "$out" "$classes" "$target/generated-sources/r"
# an AAR already unpacked (and its classes already in place) is left as it is; one no longer used goes
for d in "$out"/*/; do [ -d "$d" ] && [ ! -f "$aars/$(basename "$d").aar" ] && rm -rf "$d"; done
for aar in "$aars"/*.aar; do
  d=$out/$(basename "$aar" .aar)
  [ -f "$d/.done" ] && [ -f "$classes/.aars-$(basename "$d")" ] && continue
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$classes" -x "META-INF/*" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qq -o "$j" -d "$classes" -x "META-INF/*" 2>/dev/null || true; }; done
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v31* "$d"/res/*-v32* "$d"/res/*-v33* "$d"/res/*-v34* "$d"/res/*-v35*
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<declare-styleable name="ColorStateListItem">/,/<\/declare-styleable>/{/android:lStar/d}' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
    find "$d/res" -not -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  fi
  touch "$d/.done" "$classes/.aars-$(basename "$d")"
done
# Material's <macro>s: put each value in place of its @macro/ reference, then drop the definitions.
macros=$(find "$out" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r grep -h -o '<macro name="[^"]*">[^<]*</macro>' || true)
if [ -n "$macros" ]; then
  script=$(echo "$macros" | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1"|\2"|g;s|@macro/\1<|\2<|g#' | sed 's/\[/\\[/g')
  find "$out" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r sed -i -E -e "$script" -e '/<macro name=/d'
fi
res_args=(-S "$base/src/main/res")
extra=()
for d in $(ls -d "$out"/*/ | sort); do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rdir=$target/generated-sources/r
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -J "$rdir" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$target/resources.ap_"
find "$rdir" -name R.java -print0 | xargs -0 -r sed -i -E \
  's#(public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar=\3;#'
