#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs onto the class path, compiles and links the
# resources with Debian's aapt2 at the ids R.java gives, and points Robolectric at the result.
set -euo pipefail
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
APP=com.zenrera.hypertension
RJAVA=src/main/java/com/zenrera/hypertension/R.java
rm -rf "$T/aar-x" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

libs=() pkgs=()
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/res-flat/$n.zip"
    libs+=(-R "$T/res-flat/$n.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"

# every resource keeps the id R.java gives it
awk -v app="$APP" '
  /public static final class / { type = $5; next }
  type != "styleable" && /public static int [A-Za-z0-9_]+ = 0x/ {
    name = $4; id = tolower($6); sub(/;/, "", id)
    if (type == "style") gsub(/_/, ".", name)
    print app ":" type "/" name " = " id
  }' "$RJAVA" > "$T/stable-ids.txt"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay --non-final-ids \
  --stable-ids "$T/stable-ids.txt" --java "$T/generated-sources/r" --extra-packages "$extra" \
  "${libs[@]}" -R "$T/res-flat/app.zip" -o "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/zenrera/hypertension/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
EOF
