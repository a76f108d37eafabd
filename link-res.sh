#!/bin/bash
# Unpacks the AARs in target/dependency into target/classes, and links their res/ and
# Capacitor's with aapt2 into target/res.apk, which Robolectric reads.
set -e
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
mkdir -p classes flat gen
pkgs=
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  sed -i '/android:lStar/d' $d/res/values/values.xml 2>/dev/null || true
  [ ! -d $d/res ] || aapt2 compile --dir $d/res -o flat/${d##*/}.zip
done
aapt2 compile --dir $cap/res -o flat/capacitor.zip
aapt2 link -o res.apk -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --manifest ../src/main/AndroidManifest.xml -A $cap/assets -R flat/*.zip \
  --java gen --custom-package com.getcapacitor.android --extra-packages ${pkgs#:}
javac -d classes $(find gen -name R.java)
