#!/usr/bin/env bash
# Links the app's resources with Debian's aapt (see BUILD-NOTES): unpacks the androidx AARs,
# puts their classes beside the app's, generates R for the app and every library, and writes
# the test config Robolectric reads. Argument: the build directory.
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/aar/x"

unpack() { # aar, where its classes go
  local aar=$1 dest=$2 x="$B/aar/x/$(basename "$1" .aar)"
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    if [ -d "$x/res" ]; then
      find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    fi
  fi
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$dest"
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  return 0
}

RES=(-S "$ROOT/src/main/res")
PKGS=com.lanvelor
for aar in "$B"/aar/main/*.aar; do
  unpack "$aar" "$B/classes"
  x="$B/aar/x/$(basename "$aar" .aar)"
  [ -d "$x/res" ] && RES+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done
for aar in "$B"/aar/test/*.aar; do
  [ -f "$B/aar/main/$(basename "$aar")" ] || unpack "$aar" "$B/test-classes"
done

ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${RES[@]}" "${ASSETS[@]}" -J "$B/generated-sources/r" --extra-packages "$PKGS" -F "$B/resources.ap_"

# API 29 has no android:lStar: give each R the alias the libraries read
find "$B/generated-sources/r" -name R.java -exec sed -i \
  's/\(public static final int ColorStateListItem_lStar=\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\2;/' {} +

cat > "$B/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.actiontv.tv.mo
CFG

# Native core stand-in (stubs/native): one JNI library, saved under each name CoreV2..CoreV6 load
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$B/native"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$B/native/libcorev2.so" "$ROOT/stubs/native/core.c" -lpthread
for v in 3 4 5 6; do cp "$B/native/libcorev2.so" "$B/native/libcorev$v.so"; done
