#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path, compiles their
# resources and the app's with aapt2, links them against Debian's framework-res.apk and writes the R sources
# and Robolectric's test_config.properties.  Run by maven-antrun-plugin at generate-sources: $1 = project dir.
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-res
rm -rf "$work" && mkdir -p "$work/flat" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
packages=()
zips=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's own test AARs go on the test class path only.
  case $name in monitor|espresso-idling-resource) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt2 does not take <id name="x"/>; it wants <item type="id" name="x"/>.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g'
    aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    zips+=(-R "$work/flat/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -d "$dir/res" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
# The first commit's androidx.cardview.R carries fixed ids: pin them.
stable=$work/stable-ids.txt
awk '/static final class/ {type=$5} /= 21[0-9]+;/ {gsub(/;/,""); n=$1; if (type=="style") gsub(/_/,".",n); printf "life.myplus.life:%s/%s = 0x%x\n", type, n, $3}' \
  "$base/src/main/java/androidx/cardview/R.java" > "$stable"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  --stable-ids "$stable" "${zips[@]}" -R "$work/flat/app.zip" \
  --java "$target/generated-sources/r" --extra-packages "$extra" -o "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=life.myplus.life
PROPS
