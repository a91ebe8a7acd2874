#!/bin/bash
# Unpacks the library AARs, then makes the R classes and the resource apk that Robolectric reads.
set -e
cd target
mkdir -p classes r aar
i=0
for a in "$@"; do
  d=aar/$((i++))
  unzip -qo "$a" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes -x 'META-INF/*'
  [ -d $d/res ] && res+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F app.apk -J r \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
javac -nowarn --release 8 -d classes $(find r -name R.java)
