#!/usr/bin/env node
// A made-up create-react-app for the generator's test (served by the test's registry): writes the app's package.json and
// its first component into the folder its first argument names, with the react-scripts version --scripts-version asks.
const fs = require('fs');
const path = require('path');
const args = process.argv.slice(2);
const dir = path.resolve(args[0]);
const at = args.indexOf('--scripts-version');
const scriptsVersion = at >= 0 ? args[at + 1] : 'latest';
fs.mkdirSync(path.join(dir, 'src'), {recursive: true});
fs.writeFileSync(path.join(dir, 'package.json'), JSON.stringify({
  name: path.basename(dir),
  private: true,
  dependencies: {'react-scripts': scriptsVersion},
  scripts: {start: 'react-scripts start', build: 'react-scripts build'}
}, null, 2));
fs.writeFileSync(path.join(dir, 'src', 'App.js'), 'export default function App() { return <div className="App"/>; }\n');
console.log('Success! Created ' + path.basename(dir) + ' at ' + dir);
