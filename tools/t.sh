#!/usr/bin/env bash
# Development aid: runs the given test classes in a build folder of one's own.
# Usage: bash tools/t.sh NAME TestClass[,Other]
set -u
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root" && mvn -q test -Dbuild.dir=/tmp/build-"$1" -Dtest="$2" -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | tail -n 80
