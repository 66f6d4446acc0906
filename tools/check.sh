#!/usr/bin/env bash
# Development aid: compiles the whole main tree (src/main/java, stubs/, R made again from
# src/main/res) into a temporary folder with javac and prints the errors. Needs one build first.
set -u
root=$(cd "$(dirname "$0")/.." && pwd)
t=$(mktemp -d /tmp/check.XXXXXX)
mapfile -t args < "$root/target/aapt-args.txt"
mkdir -p "$t/r" "$t/out"
aapt package -f -m "${args[@]}" -J "$t/r" || { echo "aapt failed"; rm -rf "$t"; exit 1; }
find "$root/src/main/java" "$root/stubs" "$t/r" -name '*.java' > "$t/files"
javac -nowarn -Xmaxerrs 10000 -encoding UTF-8 -source 8 -target 8 -d "$t/out" \
  -cp "$root/target/aar-classes:$(cat "$root/target/cp.txt")" @"$t/files" 2>&1 \
  | grep -v '^warning: \[options\]\|^Note:\|^1 warning\|^[0-9]* warnings$'
rm -rf "$t"
