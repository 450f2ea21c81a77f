#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and puts their classes beside the app's own
# (Maven puts no AAR on a class path). Then makes R.java, for the app and for every AAR package
# that has resources, and the resource apk that Robolectric loads
# (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/../target"
res=(-S ../src/main/res)
pkgs=()
mkdir -p classes generated-sources/r assets
for aar in aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  fi
  case "$dir" in
    *androidx.test*) ;;  # a test library: its classes go on the test class path only
    *) (cd classes && jar xf "../$dir/classes.jar") ;;
  esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M ../src/main/AndroidManifest.xml "${res[@]}" -A assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
