#!/bin/bash
# Unpacks the AAR dependencies into target/classes and compiles all Android resources with aapt:
# R.java for the app, for the SDK packages that import an R, and for each library, and the resource
# package that Robolectric loads.
set -e
t=target
rm -rf $t/aar-x && mkdir -p $t/classes $t/generated-sources/r $t/aar-x $t/test-classes/com/android/tools
res=(-S src/main/res) pkgs=(com.calrono.www com.selvotro.www) assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  # aapt reads an id as <item type="id">, not the shorter <id> that newer libraries ship
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
for a in $t/aar-test/*.aar; do   # what only the tests need, such as Robolectric's androidx.test
  if [ ! -f "$t/aar/${a##*/}" ]; then
    unzip -p "$a" classes.jar > $t/aar-x/test.jar && unzip -q -o $t/aar-x/test.jar -d $t/test-classes -x 'META-INF/*'
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# The first commit keeps its own Manifest.java for the app's permission: drop aapt's copy.
rm -f $t/generated-sources/r/com/brinedor/WordVillas/Manifest.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
