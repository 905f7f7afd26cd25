#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher activity, with the stand-in servers on 127.0.0.1,
# and prints each screen it reaches (activity, title, visible texts, target/screens/*.png).
#   ./run.sh          ends on the consent screen when no consent is stored
#   ./run.sh --agree  presses "agree" there and goes on to the home screen
set -euo pipefail
cd "$(dirname "$0")"
agree=false
for a in "$@"; do
  case $a in
    --agree) agree=true ;;
    *) echo "usage: $0 [--agree]" >&2; exit 2 ;;
  esac
done
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/run.cp -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/run.cp)"
mkdir -p target/run
rm -rf target/screens

# stand-in: the app's HTTP API
java -cp "$cp" standin.ApiServer 0 > target/run/api.log 2>&1 &
api=$!
trap 'kill $api 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q "listening on" target/run/api.log && break; sleep 0.2; done
api_url=$(sed -n 's/.*listening on //p' target/run/api.log)
echo "stand-in API server: $api_url"

java -cp "$cp" -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
  -Drobolectric.logging=stderr -Djszs.apiUrl="$api_url" -Djszs.agree=$agree run.AppRun 2>target/run/app.log | grep -v '^\[Robolectric\]'
