#!/bin/sh
# Puts the script that CoffeeScriptCompiler.sourceMap reads from the class path (coffee-script-redux.js) into the build's
# classes folder: the npm registry's coffee-script-redux 2.0.0-beta8 with the code generator it loads for source maps
# (escodegen, with estraverse, esutils, source-map) and its StringScanner, packed into a temp folder and put into one
# script that runs without Node and sets root.CoffeeScript. Never committed; fetched once per output folder.
#   source-map-script.sh OUTPUT_CLASSES_FOLDER
set -e
out="$1/coffee-script-redux.js"
[ -f "$out" ] && exit 0
tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$tmp/node_modules" "$1"
for p in coffee-script-redux@2.0.0-beta8 StringScanner@0.0.3 escodegen@1.14.3 estraverse@4.3.0 esutils@2.0.3 source-map@0.6.1; do
  name="${p%@*}"
  (cd "$tmp" && npm pack --silent "$p" >/dev/null && mkdir "node_modules/$name" && tar xzf ./*.tgz -C "node_modules/$name" --strip-components=1 2>/dev/null && rm ./*.tgz)
done
# Each module file reached by require() from the package's main module, with the modules its requires name; Node's
# own modules (only in code paths a compile does not take) are left out.
node - "$tmp/node_modules/coffee-script-redux" > "$out.part" <<'SCRIPT'
const fs = require('fs'), path = require('path');
const ids = new Map(), modules = [];
function add(file) {
  if (ids.has(file)) return ids.get(file);
  const id = modules.length, source = fs.readFileSync(file, 'utf8'), requires = {};
  ids.set(file, id);
  modules.push(null);
  for (const match of source.matchAll(/require\(\s*['"]([^'"]+)['"]\s*\)/g)) {
    let resolved;
    try { resolved = require.resolve(match[1], {paths: [path.dirname(file)]}); } catch (e) { continue; }
    if (path.isAbsolute(resolved)) requires[match[1]] = add(resolved);
  }
  modules[id] = 'function (module, exports, require) {\n' + (file.endsWith('.json') ? 'module.exports = ' + source + ';' : source) +
                '\n}, ' + JSON.stringify(requires);
  return id;
}
add(require.resolve(process.argv[2]));
console.log('(function () {\nvar modules = [\n' + modules.map(m => '[' + m + ']').join(',\n') + '\n], loaded = [];');
console.log('function load(id) {\n  if (!loaded[id]) {\n    var module = {exports: {}};\n    loaded[id] = module;');
console.log('    modules[id][0].call(module.exports, module, module.exports, function (name) {\n      if (!(name in modules[id][1])) throw new Error("Cannot find module \'" + name + "\'");');
console.log('      return load(modules[id][1][name]);\n    });\n  }\n  return loaded[id].exports;\n}\nroot.CoffeeScript = load(0);\n})();');
SCRIPT
mv "$out.part" "$out"
