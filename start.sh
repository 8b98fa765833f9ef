#!/usr/bin/env bash
# Runs the app under Robolectric, driven by actions read from standard input (see README, Start).
# Usage: ./start.sh [activity class]
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
if ! { python3 build.py && mvn -q -B test-compile dependency:build-classpath; } </dev/null >target/start-build.log 2>&1; then
    cat target/start-build.log >&2
    exit 1
fi
rm -rf target/screens
# the JVM flags are those of surefire's argLine in pom.xml
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" start.Start "$@"
