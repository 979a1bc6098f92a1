#!/usr/bin/env bash
# Starts the stand-in server (unless it runs already) and runs the app under Robolectric, printing each screen.
set -eu
cd "$(dirname "$0")"
if ! (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null; then
  java -Djava.awt.headless=true stubs/EpgServer.java </dev/null >target-server.log 2>&1 &
  trap 'kill $! 2>/dev/null || true' EXIT
  for i in $(seq 60); do grep -q ready target-server.log 2>/dev/null && break; sleep 1; done
fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
