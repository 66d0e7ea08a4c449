#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR and apklib libraries that
# maven-dependency-plugin copied to target/android, puts their classes on the class
# paths, and has Debian's aapt make the R classes (app and every library package) and
# the resource package (.ap_) that Robolectric loads.
set -euo pipefail
target=${1:-target}
android=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
rm -rf "$android/libs"

unpack() { # archive, folder for its classes
  local dir=$android/libs/$(basename "${1%.*}")
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

res=(); packages=()
for archive in "$android"/aars/*; do
  unpack "$archive" "$target/classes"
  dir=$android/libs/$(basename "${archive%.*}")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for archive in "$android"/test-aars/*; do
  unpack "$archive" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
