#!/bin/sh
# Called by Maven (generate-sources): mirrors src/main/java into $2 as symlinks,
# leaving out each path listed in excluded-sources.txt (files that don't compile yet).
set -eu
BASEDIR=$1
OUT=$2
rm -rf "$OUT" && mkdir -p "$OUT"
cd "$BASEDIR/src/main/java"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort > "$OUT.all"
sed -n 's#^src/main/java/##p' "$BASEDIR/excluded-sources.txt" | sort > "$OUT.excluded"
comm -23 "$OUT.all" "$OUT.excluded" | while read -r f; do
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$BASEDIR/src/main/java/$f" "$OUT/$f"
done
echo "sources: $(comm -23 "$OUT.all" "$OUT.excluded" | wc -l) included, $(wc -l < "$OUT.excluded") excluded"
