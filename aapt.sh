#!/usr/bin/env bash
# Build step for Maven (antrun): unpacks the AAR dependencies, makes R and the resource apk with
# Debian's aapt, and puts the AARs' classes on the class path.
#   aapt.sh main   (generate-sources)        aapt.sh test   (generate-test-resources)
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = aar folder, $2 = classes folder
  for aar in "$T/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$1/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$JAVA_HOME/bin/jar" xf "../$(basename "$aar")")
    mkdir -p "$2"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      (cd "$2" && "$JAVA_HOME/bin/jar" xf "$OLDPWD/$jar")
    done
    rm -rf "$2/META-INF"
  done
}

if [ "$1" = test ]; then
  unpack test "$T/test-classes"
  exit 0
fi

unpack main "$T/classes"
args=(-S src/main/res)
packages=()
for dir in "$T"/aar/main/*/; do
  [ -s "$dir/R.txt" ] || continue
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${args[@]}" -A src/main/assets
