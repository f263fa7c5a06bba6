#!/usr/bin/env bash
# Compiles the app's resources with those of its AARs (copied by Maven into TARGET/aar) using Debian's aapt:
# writes R for com.ixnedex and each library package to TARGET/generated-sources/r and the resource apk that
# Robolectric loads to TARGET/resources.ap_, with the AARs' assets (the icon font). It also puts each AAR's
# classes on the class path: TARGET/classes for the app's libraries, TARGET/test-classes for the test-only ones.
set -euo pipefail
target=$1
framework=$2
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$target/classes" "$target/test-classes"
res=() packages=()
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar) aar=$target/aar/$(basename "$file" .aar)/
  [ "$aar" -nt "$file" ] || { rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$(realpath "$file")"); }
  case "$name" in monitor-*|tracing-*|espresso-*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$(realpath "$jar")" && rm -rf META-INF)
  done
  [ "$out" = "$target/classes" ] || continue
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && res+=(-S "$aar"res)
  [ -d "$aar"assets ] && [ -n "$(ls -A "$aar"assets)" ] && res+=(-A "$aar"assets)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I "$framework" -J "$gen" -F "$target/resources.ap_"
