#!/usr/bin/env bash
# Unpacks each AAR and the viewpagerindicator apklib into a folder of its own, puts the AARs'
# classes on the class path (unzipped into target/classes), and links the app's resources with
# theirs: R.java for the app and every library package, and the resource apk Robolectric loads.
# Usage: aapt.sh AAR_DIR TARGET_DIR
set -euo pipefail
aars=$1 target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() packages=()
for archive in "$aars"/*.aar "$aars"/*.apklib; do
  dir=${archive%.*}
  [ -d "$dir" ] || unzip -qo "$archive" -d "$dir"
  # The apklib's libs/ holds an old support-v4 that the support library's AARs replace.
  [ "${archive##*.}" = aar ] && for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# android-all holds LinearLayout's hidden protected hasDividerBeforeChildAt, which the apklib's
# private method of that name may not hide: give it the same access.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$aars/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java"
extra=$(printf '%s\n' "${packages[@]}" | grep . | sort -u | paste -sd: -)
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
