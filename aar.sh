#!/bin/bash
# Called by Maven at generate-sources (exec-maven-plugin); $1 = target dir.
# The AARs were copied by maven-dependency-plugin to $1/aar/main (compile and runtime) and $1/aar/test (test only).
# 1) unpack each AAR and unzip its classes.jar (+libs/*.jar) into target/classes or test-classes, so they are on the classpath
# 2) Debian's aapt (framework-res of API 29): R.java for the app, xbqcore and every AAR package, and resources.ap_
set -euo pipefail
T=$(cd "$1" && pwd)
unpack() {  # $1 = folder of .aar files, $2 = classes folder
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    [ -d "$d" ] && continue
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    # aapt2-only syntax -> aapt(1): <id name=..>, format= on android: attrs in declare-styleable, core's android:lStar
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$2" && jar xf "$j"); done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"
RES=() PKGS=com.solneto.xbqcore
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=:$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
