#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied
# the AARs to target/aar/main/*.aar (compile+runtime scope) and target/aar/test/*.aar (test only).
#   0. unzips each AAR into a folder beside it;
#   1. puts every AAR's classes.jar (and libs/*.jar) into target/classes (test-only AARs:
#      target/test-classes), so javac and surefire see them;
#   2. links the app's res/ plus all library res/ with aapt against the API-29 framework-res.apk,
#      writing R.java for the app package and every library package (same ids), and the resource
#      apk target/android/resources.ap_ that Robolectric loads (binary resources mode);
#   3. makes a self-signed TLS key (openssl) for the backend replacement, and a trust store for it.
set -euo pipefail
BASE=$1; T=$2; FW=$3
MAIN=$T/aar/main; TESTAARS=$T/aar/test; GEN=$T/generated-sources/r; OUT=$T/android
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes" "$OUT"
rm -rf "$GEN"; mkdir -p "$GEN"

sanitize() {  # make aapt2-era library resources acceptable to the old aapt
  # aapt (v1) rejects a format on a framework attr inside declare-styleable ("already defined")
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
    -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
  # aapt (v1) knows no <id name=".."/> shorthand: written <item type="id" .../> above
  # aapt (v1) fails on a forward reference "@id/x" to an id declared later in the same layout
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
}

unz() {  # unz ZIP DIR: unzip (fast) or the JDK's jar tool
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

unpack() {  # unzip every $1/*.aar into $1/<name>/
  local a
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    rm -rf "${a%.aar}"; mkdir -p "${a%.aar}"; unz "$a" "${a%.aar}"
    if [ -d "${a%.aar}/res" ]; then sanitize "${a%.aar}/res"; fi
  done
}
# test-only AARs (androidx.test:monitor etc. from Robolectric): drop those also in main
if [ -d "$TESTAARS" ]; then
  for a in "$MAIN"/*.aar; do rm -rf "$TESTAARS/$(basename "${a%.aar}")" "$TESTAARS/$(basename "$a")"; done
fi
unpack "$MAIN"; if [ -d "$TESTAARS" ]; then unpack "$TESTAARS"; fi

extract() {  # extract classes.jar + libs/*.jar of AAR dirs under $1 into $2
  local d j
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
extract "$MAIN" "$T/classes"
if [ -d "$TESTAARS" ]; then extract "$TESTAARS" "$T/test-classes"; fi

# resource dirs (app first: the first -S wins) and the packages that need an R class
RES=(-S "$BASE/src/main/res"); PKGS=(); ASSETS=()
if [ -d "$BASE/src/main/assets" ]; then ASSETS+=(-A "$BASE/src/main/assets"); fi
for d in "$MAIN"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the project holds its own R class for androidx.lifecycle.viewmodel.savedstate: none is generated for it
PKGS=($(printf '%s\n' "${PKGS[@]}" | grep -vx 'androidx.lifecycle.viewmodel.savedstate'))
EXTRA=$(IFS=:; echo "${PKGS[*]}")

# merged manifest: library providers/activities/permissions (e.g. Picasso's PicassoProvider) added
java "$(dirname "$0")/MergeManifest.java" "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml" "$MAIN"/*/AndroidManifest.xml

rm -f "$OUT/resources.ap_"
aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

# TLS material for the backend replacement (stubs/backend): its host names point at this machine
TLS=$T/tls
if [ ! -f "$TLS/trust.p12" ]; then
  mkdir -p "$TLS"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=app-backend.example \
    -addext "subjectAltName=DNS:app-backend.example,DNS:www.app-backend.example,DNS:localhost,IP:127.0.0.1" \
    -keyout "$TLS/server.key" -out "$TLS/server.crt" 2>/dev/null
  keytool -importcert -alias server -file "$TLS/server.crt" -keystore "$TLS/trust.p12" \
    -storetype PKCS12 -storepass changeit -noprompt
fi
