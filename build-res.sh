set -e
cd target
mkdir -p classes generated-sources/r
S=""; P=""
for f in aar/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && (cd classes && unzip -qo ../$d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] || continue
  S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../AndroidManifest.xml -A ../assets -S ../res $S -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ --extra-packages ${P#:}:app:app.galvarix.core:app.galvarix.sdk:app.weex.sdk
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=app.galvarix\n' "$PWD/resources.ap_" "$(cd ..; pwd)/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
