#!/usr/bin/env bash
# Starts the stand-in Google service on loopback with the sample data, then the example host
# pointed at it; the service stops when the example ends.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8765}
mvn -q -B install -DskipTests
mvn -q -B -pl stubs exec:java -Dexec.mainClass=standin.google.GoogleStandIn -Dexec.args="$PORT stubs/sample-data" &
SERVICE=$!
trap 'kill $SERVICE 2> /dev/null' EXIT
until (echo > /dev/tcp/127.0.0.1/$PORT) 2> /dev/null; do sleep 0.5; done
mvn -q -B -pl 002_internal exec:java -Dexec.mainClass=examplehost.ExampleHost -Dexec.cleanupDaemonThreads=false \
  -Dsytalin.google.rootUrl=http://localhost:$PORT/
