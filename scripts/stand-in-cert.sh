#!/usr/bin/env bash
# Makes what points the app's server names at the stand-in server (stubs/standin/BackendServer.java) on this machine:
# a hosts file for the JVM's jdk.net.hosts.file, the server's key and certificate, and a trust store holding that
# certificate.  Run by maven-antrun-plugin at generate-test-resources: $1 = project dir.
set -euo pipefail
target=$(cd "${1:-.}" && pwd)/target
names="sample-db.example app-db.example directory.example www.google.com fcm.googleapis.com"
mkdir -p "$target"
echo "127.0.0.1 localhost $(hostname) $names" > "$target/stand-in-hosts"
[ -f "$target/stand-in-trust.p12" ] && exit 0
san=$(for n in $names; do printf 'dns:%s,' "$n"; done)
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=${san%,}" \
  -keystore "$target/stand-in-key.p12" -storetype PKCS12 -storepass stand-in -keypass stand-in
keytool -exportcert -alias stand-in -keystore "$target/stand-in-key.p12" -storepass stand-in -file "$target/stand-in.cer"
keytool -importcert -noprompt -alias stand-in -file "$target/stand-in.cer" \
  -keystore "$target/stand-in-trust.p12" -storetype PKCS12 -storepass stand-in
