#!/usr/bin/env bash
# Starts the app as a new user would: the receiver stand-in (stubs/receiver) on 127.0.0.1, then the
# app in Robolectric (UserRun), which prints what the main screen shows; the server stops after.
set -eu
cd "$(dirname "$0")/.."
port=${PORT:-8765}
# Robolectric's native graphics (for the screenshot) has a library for x86_64 Linux only.
graphics=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=NATIVE
python3 -m http.server "$port" --bind 127.0.0.1 --directory stubs/receiver > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=UserRun -Dsurefire.failIfNoSpecifiedTests=false -Dreceiver.url="http://127.0.0.1:$port/" \
    -Drobolectric.graphicsMode=$graphics
