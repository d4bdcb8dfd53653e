#!/usr/bin/env bash
# Links the app's resources with those of its AAR dependencies (Debian's aapt2 against framework-res.apk),
# puts the AARs' classes on the class paths, writes the R classes and Robolectric's test config.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
APP=com.pelvonia.hawking
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar/x $T/generated-sources/r $T/res-gen/raw

# The scripts that synkron's ExprScript loads, from the served packages.
W=$T/webjars/META-INF/resources/webjars
cp $W/intl/*/dist/Intl.min.js $T/res-gen/raw/intl_min.js
cp $W/intl/*/locale-data/jsonp/en.js $T/res-gen/raw/intl_en.js
cp $W/intl/*/locale-data/jsonp/ja.js $T/res-gen/raw/intl_ja.js
cp $W/lodash/*/lodash.min.js $T/res-gen/raw/lodash_min.js
cp $W/moment/*/min/moment-with-locales.min.js $T/res-gen/raw/moment_with_locales_min.js
cp $W/moment-timezone/*/builds/moment-timezone-with-data.min.js $T/res-gen/raw/moment_timezone_with_data_min.js

overlays=()
libs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$T/aar/x/$name
    if [ ! -e "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && { for files in "-x META-INF/*" "META-INF/*.kotlin_module"; do
        unzip -qq -o "$j" $files -d $out 2>/dev/null || [ $? = 11 ]; done; }; done
      if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        python3 tools/res-compat.py "$d/res"
        aapt2 compile --dir "$d/res" -o "$d/res.zip"
      fi
      touch "$d/.done"
    fi
    [ $scope = main ] || continue
    [ -e "$d/res.zip" ] && overlays+=(-R "$d/res.zip")
    if [ -s "$d/R.txt" ]; then
      libs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

aapt2 compile --dir $T/res-gen -o $T/aar/x/gen-res.zip
app=()
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o $T/aar/x/app-res.zip
  app=(-R $T/aar/x/app-res.zip)
fi
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt2 link --auto-add-overlay -I $FW --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R $T/aar/x/gen-res.zip "${app[@]}" \
  --java $T/generated-sources/r -o $T/resources.ap_

# The app's R with open nested classes; each library's R (and synkron's) inherits its fields.
RJ=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $RJ
kinds=$(sed -n 's/^  public static class \([a-z]*\) {/\1/p' $RJ)
for pkg in com.pelvonia.synkron "${libs[@]}"; do
  [ "$pkg" = $APP ] && continue
  f=$T/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $pkg;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $APP.R.$k {}"; done
    echo "}"; } > "$f"
done
find $T/generated-sources/r -name R.java > $T/r-sources.txt
javac -nowarn -d $T/classes @$T/r-sources.txt

cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
CFG

# The SQLite bindings' native library, which DefaultDatabase loads: empty, as the stand-in in stubs/sqlite runs
# over sqlite-jdbc.
mkdir -p $T/native
[ -e $T/native/libsqliteX.so ] || cc -shared -o $T/native/libsqliteX.so -x c /dev/null
