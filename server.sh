#!/bin/sh
# Starts the stand-in server in ./server with every built plugin jar in server/plugins/, reading
# console lines from standard input. Build first with: mvn package
set -e
cd "$(dirname "$0")"
mkdir -p server/plugins
for jar in */target/*.jar examples/*/target/*.jar; do
    case "$jar" in stubs/*) ;; *) [ -f "$jar" ] && cp "$jar" server/plugins/ ;; esac
done
cd server
exec java -jar ../stubs/target/stubs.jar
