#!/bin/sh
# Runs in generate-sources: unpack AARs, make their res/ compilable by Debian's aapt v1
# against the API-29 framework-res.apk, put their classes on the class path, run aapt,
# and point Robolectric (binary resources) at the result.   usage: aapt.sh <target dir>
set -e
T=$1; A=$T/aars; PKG=com.solnerix.wordmaster
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $A $T/classes $T/extra-res/values $T/generated-sources/r $T/test-classes/com/android/tools
# 1. unpack the AARs that maven-dependency-plugin copied to target/aar
for f in $T/aar/*.aar; do d=$A/$(basename $f .aar); [ -d $d ] || unzip -qo $f -d $d; done
# 2. sanitize AAR resources (all idempotent)
#  a) drop -v30+ qualified dirs (API 30+ framework attrs/colors)
find $A -type d -path '*/res/*' | grep -E -- '-v(3[0-9]|[4-9][0-9])(-|$)' | xargs -r rm -rf
#  b) aapt2-only syntax: <id>, percent <dimen>, format on android: attrs; forward @id refs
find $A -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar"/>#g' {} +
find $A -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#"@id/#"@+id/#g' -e 's#android:lStar="[^"]*"##g' {} +
#  c) android:lStar (API 31, androidx.core >= 1.7): a private attr "android_lStar" keeps the
#     R.styleable.ColorStateListItem_android_lStar field that core's classes reference
echo '<resources><attr name="android_lStar" format="float"/></resources>' > $T/extra-res/values/lstar.xml
#  d) <macro> (Material >= 1.7): inline each @macro/name, then drop the definitions
find $A -path '*/res/values*' -name '*.xml' -exec sed -n -E \
  's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' {} + > $T/macros.sed
find $A -path '*/res/*' -name '*.xml' -exec sed -i -E -f $T/macros.sed {} +
find $A -path '*/res/values*' -name '*.xml' -exec sed -i '/<macro name=/d' {} +
# 3. AAR classes -> target/classes (on every class path); collect res dirs + packages
S=""; P=""
for d in $A/*; do
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
rm -f $T/classes/module-info.class
# 4. aapt v1 -> R.java for the app and every library package, plus resources.ap_
aapt package -f -m --auto-add-overlay -S src/main/res -S $T/extra-res $S --extra-packages com.solnerix.crispylib$P \
  -M src/main/AndroidManifest.xml -I $FW -J $T/generated-sources/r -F $T/resources.ap_
# 5. Robolectric binary-resources config
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
