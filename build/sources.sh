#!/bin/bash
# Gathers the sources to compile into target/app-sources: src/main/java and stubs/android, less the
# files named in build/excluded-sources.txt (first-commit files that cannot compile yet).
set -e
T=target/app-sources
rm -rf $T && mkdir -p $T
cp -al "$PWD/src/main/java/." $T/
cp -al "$PWD/stubs/android/." $T/
grep -v '^\s*\(#\|$\)' build/excluded-sources.txt 2>/dev/null | while read -r f; do rm -f "$T/$f"; done
