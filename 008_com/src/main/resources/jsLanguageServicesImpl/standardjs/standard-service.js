// StandardJS's language service: reads one JSON command a line ({"seq", "command": "lint", "fileName", "content"}) and
// answers each with {"request_seq", "body": [eslint's messages]}, linting with the eslint package given as the first
// argument and the rules of the 'standard' package beside it (in the working directory).
'use strict'
const path = require('path')
const readline = require('readline')

const eslintDir = process.argv[2]
const { ESLint } = require(eslintDir)
const standardDir = path.join(process.cwd(), 'standard')
const eslint = new ESLint({
  cwd: process.cwd(),
  useEslintrc: false,
  overrideConfigFile: path.join(standardDir, 'eslintrc.json'),
  resolvePluginsRelativeTo: standardDir
})

function send (message) {
  process.stdout.write(JSON.stringify(message) + '\n')
}

readline.createInterface({ input: process.stdin }).on('line', (line) => {
  if (!line.trim()) return
  const request = JSON.parse(line)
  if (request.command !== 'lint') {
    send({ request_seq: request.seq, error: 'Unknown command: ' + request.command })
    return
  }
  eslint.lintText(request.content, { filePath: request.fileName })
    .then((results) => send({ request_seq: request.seq, body: results.length ? results[0].messages : [] }))
    .catch((e) => send({ request_seq: request.seq, error: String(e && e.message) }))
})

send({ command: 'ready', message: { version: require(path.join(eslintDir, 'package.json')).version } })
