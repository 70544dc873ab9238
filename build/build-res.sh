#!/bin/bash
# Runs in generate-resources, after the stage step unzipped every AAR into target/aars/*/NAME/.
# 1) Debian's aapt compiles src/main/res + every AAR's res/ into target/resources.ap_, pinning
#    ids with src/main/res/values/public.xml;
# 2) fix-types.py swaps type ids 0x01<->0x04 so that anim=0x7f01, attr=0x7f04 as the code names
#    them (aapt v1 insists that attr is type 0x01);
# 3) one R.java per package (app.im + each AAR's package, all with the same ids), compiled into
#    target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf target/gen; mkdir -p target/classes target/gen/tmp
S_ARGS=(-S src/main/res); PKGS=(app.im)
for d in target/aars/*/*/; do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt2-only syntax that aapt v1 rejects: <id name="x"/> -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # android:lStar (API 31) is unknown to Debian's framework-res (API 29)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E '/<attr name="android:lStar"\/>/d' {} +
    # a format on a framework attr reads to aapt v1 as a second definition
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    S_ARGS+=(-S "$d/res")
  fi
done
A_ARGS=(); [ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${S_ARGS[@]}" "${A_ARGS[@]}" -I "$FW" \
  -J target/gen/tmp -F target/resources.ap_
python3 build/fix-types.py target/resources.ap_ 0x01:0x04 target/gen/tmp/R.java
# aapt writes a single R.java (package app.im); every library package gets a copy
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  mkdir -p "target/gen/${p//.//}"
  sed -e "s/^package app\.im;/package $p;/" \
      -e 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
      target/gen/tmp/R.java > "target/gen/${p//.//}/R.java"
done
rm -rf target/gen/tmp
javac -nowarn --release 8 -d target/classes $(find target/gen -name R.java) 2>&1 | grep -v '^warning' || true
