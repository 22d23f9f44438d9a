#!/usr/bin/env bash
# Makes the stub server's TLS key (for the app's placeholder API host) and a trust store with its
# certificate, under BUILD_DIR/stub-server. Run by Maven before the tests; nothing here is committed.
# usage: stub-certificate.sh BUILD_DIR
set -euo pipefail
OUT=$1/stub-server
HOST=api.app.example
[ -f "$OUT/trust.p12" ] && exit 0
rm -rf "$OUT" && mkdir -p "$OUT"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=$HOST" -ext "SAN=dns:$HOST" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass
keytool -exportcert -alias stub -keystore "$OUT/server.p12" -storepass stubpass -file "$OUT/server.cer"
keytool -importcert -noprompt -alias stub -file "$OUT/server.cer" \
  -keystore "$OUT/trust.p12" -storetype PKCS12 -storepass stubpass
