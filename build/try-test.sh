#!/usr/bin/env bash
# Runs some tests in a build of one's own, beside other work in the same tree:
#   bash build/try-test.sh NAME 'com/torbedor/iReader/DB/**'
# compiles what compiles now (excludes into .pom-NAME.xml), builds in /tmp/build-NAME and runs the tests
# whose sources match the pattern (relative to src/test/java).
set -e
cd "$(dirname "$0")/.."
name=$1; pattern=${2:-**/*.java}
python3 build/excludes.py --pom ".pom-$name.xml" --errors "/tmp/errors-$name.txt" | tail -3
# a port of its own for the server stand-in, so that runs side by side don't meet on the default one
port=$((20000 + RANDOM % 20000))
sed -i "s#<argLine>#<argLine>-Direader.server=http://127.0.0.1:$port #" ".pom-$name.xml"
mvn -o -B -f ".pom-$name.xml" -Dbuild.dir="/tmp/build-$name" -Dtest.includes="$pattern" \
  -Dsurefire.failIfNoSpecifiedTests=false test 2>&1 | grep -vE '^\[INFO\] (Download|Copying|$)' | tail -${TAIL:-60}
