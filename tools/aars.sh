#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the AARs
# that dependency:copy-dependencies left in target/aars (runtime) and target/test-aars (test),
# puts their jars' classes in target/classes or target/test-classes, and links the app's
# resources with the runtime AARs' ones through Debian's aapt: R sources for the app and each
# AAR package, and the resource APK that Robolectric reads through test_config.properties.
set -euo pipefail
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  dir="$t/aar-unpacked/$(basename "$aar" .aar)"
  [ -d "$dir" ] && continue # test-aars holds the runtime ones too
  unzip -qo "$aar" -d "$dir"
  out="$t/classes"
  [[ "$aar" == "$t"/test-aars/* ]] && out="$t/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$t/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt rejects <id name="..."/> in values files
    { grep -rlZ "<id name=" "$dir/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.pelvevel.doghostsexist
EOF
