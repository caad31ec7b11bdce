#!/bin/sh
# Puts the CoffeeScript compiler's script (coffee-script.js, read by CoffeeScriptCompiler from the class path) into the
# build's classes folder: the npm registry's coffee-script 1.12.7, packed into a temp folder, its modules put into one
# script that runs without Node (as the package's own browser build does). Never committed; fetched once per output folder.
#   compiler-script.sh OUTPUT_CLASSES_FOLDER
set -e
out="$1/coffee-script.js"
[ -f "$out" ] && exit 0
tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT
(cd "$tmp" && npm pack --silent coffee-script@1.12.7 >/dev/null && tar xzf coffee-script-1.12.7.tgz)
lib="$tmp/package/lib/coffee-script"
mkdir -p "$1"
{
  echo "var CoffeeScript = (function() { function require(path) { return require[path]; }"
  echo "require['../../package.json'] = "; cat "$tmp/package/package.json"; echo ";"
  for m in helpers rewriter lexer parser scope nodes sourcemap coffee-script browser; do
    echo "require['./$m'] = (function() { var exports = {}, module = {exports: exports};"
    cat "$lib/$m.js"
    echo "return module.exports; })();"
  done
  echo "return require['./coffee-script']; })();"
} > "$out.part"
mv "$out.part" "$out"
