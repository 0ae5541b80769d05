#!/bin/bash
# Run by Maven before compiling: puts the AARs' classes on the class path, makes R with aapt
# and builds the native library stand-in. $1 is the JDK home.
set -e
mkdir -p target/classes target/lib target/generated-sources/r
res=() pkgs=com.examsnet.commonlibrary
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F target/app.ap_ -J target/generated-sources/r --extra-packages "$pkgs"
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/native-lib.c -o target/lib/libnative-lib.so
