#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unzips each AAR's classes into target/classes (test-only AARs into
# target/test-classes), then one aapt run makes the R classes and target/resources.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target; x=$t/aar/x; mkdir -p $x $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar); d=$x/$name
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    dest=$t/test-classes; [ -e "$t/aar/main/$name.aar" ] && dest=$t/classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $dest; done
    # aapt v1 reads neither <id name="x"/> nor the android:lStar attribute of newer frameworks.
    if [ -d "$d/res" ]; then find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +; fi
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
main=(); [ -d src/main/res ] && main=(-S src/main/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${main[@]}" "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.apk
