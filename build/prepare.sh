#!/usr/bin/env bash
# Build step run by maven-antrun-plugin (generate-sources): unpacks the support library AARs onto the
# class paths, runs Debian's aapt to make every R class and the resource package that Robolectric reads,
# and writes BuildConfig.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
base=${1:-$here}; target=${2:-$here/target}; gen=${3:-$here/target/generated-sources/r}
mkdir -p "$target"; exec 9>"$target/.prepare.lock"; flock 9
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$gen"
unpack() { # aar, class output
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x "META-INF/*" || [ $? -eq 11 ]; }
    done
    touch "$dir/.done"
  fi
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
res_args=(); packages=com.torbedor.read.iReader.plugin
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
cp "$base/src/main/AndroidManifest.xml" "$target/AndroidManifest.xml"
# Assets: src/main/assets, and each built-in plugin of stubs/plugins/<id>/ packed as <id>.apk (its
# assets/plugin.meta inside), the form in which the app takes a plugin from its assets.
rm -rf "$target/assets"; mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
for plugin in "$base"/stubs/plugins/*/; do
  [ -d "$plugin" ] && (cd "$plugin" && jar cfM "$target/assets/$(basename "$plugin").apk" .)
done
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --auto-add-overlay -I "$framework" -J "$gen" -F "$target/resources.ap_" -A "$target/assets" \
  --extra-packages "$packages"
mkdir -p "$gen/com/vellelor/iReaderFree"
cat > "$gen/com/vellelor/iReaderFree/BuildConfig.java" <<'JAVA'
package com.vellelor.iReaderFree;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.vellelor.iReaderFree";
}
JAVA
