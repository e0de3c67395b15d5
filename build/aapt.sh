#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes where javac and the tests see
# them, makes com.dalvevo.android.R and each library's R with aapt, and writes Robolectric's
# test_config.properties.
set -euo pipefail
framework_res="$1"
top=$(pwd)
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r src/main/assets
for kind in aar aar-test; do
  for file in target/$kind/*.aar; do
    dir="${file%.aar}"
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  done
done
res_args=(-S src/main/res)
packages=()
for dir in target/aar/*/; do
  [ -f "$dir/classes.jar" ] && (cd target/classes && unzip -qo "$top/$dir/classes.jar" -x 'META-INF/*')
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
done
for dir in target/aar-test/*/; do
  [ -f "$dir/classes.jar" ] && (cd target/test-classes && unzip -qo "$top/$dir/classes.jar" -x 'META-INF/*')
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework_res" -J target/generated-sources/r --custom-package com.dalvevo.android \
  --extra-packages "$extra" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.dalvevo.android
PROPS
