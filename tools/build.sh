#!/usr/bin/env bash
# From a clean checkout: prepares what the build needs (tools/prepare.py), then builds every module and
# runs all tests. `bash tools/build.sh example` instead starts the example app under Robolectric:
# it prints the text on its screen and writes example/target/example-screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 tools/prepare.py
if [ "${1:-}" = example ]; then
    exec mvn -B -q -pl example -am verify -Dtest=ExampleActivityTest -Dsurefire.failIfNoSpecifiedTests=false
fi
exec mvn -B verify
