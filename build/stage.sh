#!/bin/bash
# usage: stage.sh <root> <staged dir>
# Links every file of src/main/java into the staged source root, less those that build/excluded.txt
# lists (a path relative to src/main/java, or a folder ending in /): the files not in the build yet.
set -euo pipefail
ROOT=$1; OUT=$2; SRC=$ROOT/src/main/java
rm -rf "$OUT"; mkdir -p "$OUT"
grep -vE '^\s*(#|$)' "$ROOT/build/excluded.txt" | sed 's/\s*#.*//' > "$OUT.excluded" || true
(cd "$SRC" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) | awk '
  NR==FNR { if ($0 ~ /\/$/) dirs[++n]=$0; else files[$0]=1; next }
  { if ($0 in files) next; for (i=1;i<=n;i++) if (index($0, dirs[i])==1) next; print }' "$OUT.excluded" - |
while read -r f; do mkdir -p "$OUT/$(dirname "$f")"; ln -s "$SRC/$f" "$OUT/$f"; done
echo "stage: $(find "$OUT" -type l | wc -l) files in the build"
