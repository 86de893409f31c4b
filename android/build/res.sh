#!/usr/bin/env bash
# Unpacks the AARs' classes into the module's classes and merges their resources with the app's through aapt (v1).
set -euo pipefail
APP=$(cd .. && pwd); T=${1:-target}; rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res_args=(-S $APP/src/main/res); pkgs=(cn.com.dratavo.a_common cn.com.dratavo.b_module_home cn.com.dratavo.b_module_login
  cn.com.dratavo.b_module_main cn.com.dratavo.b_module_mine cn.com.dratavo.b_module_statistics
  cn.com.dratavo.b_module_wrongquestion cn.com.dratavo.dotmatrix_use cn.com.melvonex.b_module_class)
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-x/$n; mkdir -p $d; unzip -qo "$a" -d $d
  python3 build/fixres.py $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res_args+=(-S $d/res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}"); [ -d $APP/src/main/assets ] && res_args+=(-A $APP/src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M $APP/src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$APP/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T/resources.ap_)
P
