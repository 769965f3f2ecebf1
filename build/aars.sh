#!/bin/sh
# Unpacks each AAR that Maven copied into target/aar, puts its classes on the class path
# (target/classes) and makes R for the app and the AARs with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    # The data-binding libraries' R and BR are committed sources.
    case "$pkg" in
      com.android.databinding.library|com.android.databinding.library.baseAdapters) ;;
      *) PKGS="$PKGS${PKGS:+:}$pkg" ;;
    esac
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -F $T/resources.ap_
