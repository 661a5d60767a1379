#!/usr/bin/env bash
# The Android build steps Maven has no plugin for, run by antrun in generate-sources: unpacks the
# AARs (their classes into target/classes, the test AARs' into target/test-classes), makes R and
# the resource APK with aapt, builds the native-lib stand-in of stubs/ and tells Robolectric
# where the resources are.
set -euo pipefail
target=$1 gen=$2 jdk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
packages=cn.org.braretro.jhmassage:cn.evvetia.braretro.color:cn.evvetia.braretro.magnifiers
res_args=()
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/native"

unpack() { # an AAR, the folder its classes go to
  local dir=${1%.aar}
  rm -rf "$dir"
  unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
}
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  dir=${aar%.aar}
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
for aar in "$target"/test-aars/*.aar; do unpack "$aar" "$target/test-classes"; done

aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F "$target/resources.ap_"

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libnative-lib.so" \
  "$base/stubs/native-lib.c" -ljpeg
# OpenCVLoader loads opencv_java4; Debian's libopencv-java serves it.
ln -sf /usr/lib/jni/libopencv_java460.so "$target/native/libopencv_java4.so"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=cn.org.braretro.starlibliveapp
PROPS
