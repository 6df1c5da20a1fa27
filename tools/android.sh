#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven resolved (classes.jar and libs/*.jar into
# target/classes; test-only AARs into target/test-classes), rewrites TapTargetView's androidx references to
# android.support with jarjar, and links the resources with aapt: R for the app and for every library
# package, the resource .ap_ and the config file that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unzip_classes() { # jar, destination (a jar without META-INF makes unzip exit 11)
  unzip -qo "$1" -d "$2" -x 'META-INF/*' || [[ $? == 11 ]]
}

unpack() { # aar, classes destination; prints the unpacked folder
  local aar=$1 dir jar lib
  dir=$t/aar/$(echo "${aar%/*}" | sed 's#.*/repository/##; s#/#_#g')
  if [[ ! -f $dir/.done ]]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    jar=$dir/classes.jar
    if [[ $aar == *taptargetview* ]]; then
      java -cp "$t/tools/*" org.pantsbuild.jarjar.Main process "$base/tools/jarjar-rules.txt" "$jar" "$dir/rewritten.jar"
      jar=$dir/rewritten.jar
    fi
    [[ -f $jar ]] && unzip_classes "$jar" "$2"
    for lib in "$dir"/libs/*.jar; do [[ -f $lib ]] && unzip_classes "$lib" "$2"; done
    touch "$dir/.done"
  fi
  echo "$dir"
}

res_args=() packages=()
IFS=: read -ra compile_aars < "$t/aar-compile.txt" || true
for aar in "${compile_aars[@]}"; do
  dir=$(unpack "$aar" "$t/classes")
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
IFS=: read -ra test_aars < "$t/aar-test.txt" || true
for aar in "${test_aars[@]}"; do
  [[ ":$(cat "$t/aar-compile.txt"):" == *":$aar:"* ]] || unpack "$aar" "$t/test-classes" > /dev/null
done

assets=()
[[ -d src/main/assets ]] && assets=(-A src/main/assets)
rm -rf "$t/r-new"; mkdir -p "$t/r-new"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -J "$t/r-new" --extra-packages "$extra" \
  -F "$t/resources.ap_"
# copy R.java only when it changed, so that an unchanged build does not recompile everything
(cd "$t/r-new" && find . -name R.java) | while read -r f; do
  cmp -s "$t/r-new/$f" "$t/generated-sources/r/$f" || { mkdir -p "$(dirname "$t/generated-sources/r/$f")"; cp "$t/r-new/$f" "$t/generated-sources/r/$f"; }
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.bravimex.android.ape_teacher
PROPS
