// The TypeScript language service: reads one JSON command a line ({"seq", "command", "arguments"}) and answers each with
// {"request_seq", "body"}, on the typescript package of the folder given as the first argument (its lib folder, or the package
// itself; else the project's own, found from the working directory). Files open in the IDE are held with the text the IDE sent;
// every other file is read from the disk. A file belongs to the project of the config named with it, else of its nearest
// tsconfig.json, else to the project of the files with no config.
'use strict'
const fs = require('fs')
const path = require('path')
const readline = require('readline')

const ts = loadTypeScript(process.argv[2])

function loadTypeScript (dir) {
  const candidates = dir ? [path.join(dir, 'typescript.js'), path.join(dir, 'lib', 'typescript.js')] : []
  for (const candidate of candidates) {
    if (fs.existsSync(candidate)) return require(candidate)
  }
  return require(require.resolve('typescript', { paths: [process.cwd()] }))
}

const openFiles = new Map() // path -> {text, version}
const projects = new Map() // config path ('' for the files with no config) -> project
const registry = ts.createDocumentRegistry()
let versionCounter = 0

function send (message) {
  process.stdout.write(JSON.stringify(message) + '\n')
}

function norm (file) {
  return path.resolve(file).split(path.sep).join('/')
}

function readText (file) {
  const open = openFiles.get(norm(file))
  if (open) return open.text
  return ts.sys.readFile(file)
}

function version (file) {
  const open = openFiles.get(norm(file))
  if (open) return String(open.version)
  try {
    return String(fs.statSync(file).mtimeMs)
  } catch (e) {
    return '0'
  }
}

function configOf (file, projectFileName) {
  if (projectFileName) return norm(projectFileName)
  const found = ts.findConfigFile(path.dirname(file), ts.sys.fileExists)
  return found ? norm(found) : ''
}

function projectOf (file, projectFileName) {
  return getProject(configOf(file, projectFileName))
}

function getProject (configPath) {
  let project = projects.get(configPath)
  if (project) return project
  project = { configPath, options: { allowJs: true }, fileNames: [], errors: [] }
  if (configPath) {
    const read = ts.readConfigFile(configPath, ts.sys.readFile)
    const parsed = ts.parseJsonConfigFileContent(read.config || {}, ts.sys, path.dirname(configPath), undefined, configPath)
    project.options = parsed.options
    project.fileNames = parsed.fileNames.map(norm)
    project.errors = (read.error ? [read.error] : []).concat(parsed.errors)
    send({ event: 'configFileDiag', body: { configFile: configPath, diagnostics: project.errors.map(d => diagnostic(d)) } })
  }
  const host = {
    getScriptFileNames: () => {
      const names = new Set(project.fileNames)
      for (const file of openFiles.keys()) {
        if (configOf(file) === configPath) names.add(file)
      }
      return Array.from(names)
    },
    getScriptVersion: version,
    getScriptSnapshot: file => {
      const text = readText(file)
      return text === undefined ? undefined : ts.ScriptSnapshot.fromString(text)
    },
    getCurrentDirectory: () => configPath ? path.dirname(configPath) : process.cwd(),
    getCompilationSettings: () => project.options,
    getDefaultLibFileName: options => ts.getDefaultLibFilePath(options),
    fileExists: file => openFiles.has(norm(file)) || ts.sys.fileExists(file),
    readFile: readText,
    readDirectory: ts.sys.readDirectory,
    directoryExists: ts.sys.directoryExists,
    getDirectories: ts.sys.getDirectories,
    writeFile: ts.sys.writeFile
  }
  project.service = ts.createLanguageService(host, registry)
  projects.set(configPath, project)
  return project
}

// one-based line and offset of a position of a text ({ text }: its line starts are worked out once and kept on it)
function location (source, position) {
  const lineAndCharacter = ts.getLineAndCharacterOfPosition(source, position)
  return { line: lineAndCharacter.line + 1, offset: lineAndCharacter.character + 1 }
}

function position (file, line, offset) {
  const text = readText(file) || ''
  const starts = ts.computeLineStarts(text)
  return (line - 1 < starts.length ? starts[line - 1] : text.length) + offset - 1
}

function diagnostic (d, category) {
  const start = d.file && d.start !== undefined ? d.file.getLineAndCharacterOfPosition(d.start) : { line: 0, character: 0 }
  const end = d.file && d.start !== undefined ? d.file.getLineAndCharacterOfPosition(d.start + (d.length || 0)) : start
  return {
    start: { line: start.line + 1, offset: start.character + 1 },
    end: { line: end.line + 1, offset: end.character + 1 },
    text: ts.flattenDiagnosticMessageText(d.messageText, '\n'),
    code: d.code,
    category: category || ts.DiagnosticCategory[d.category].toLowerCase(),
    source: d.source
  }
}

function fileDiagnostics (project, file) {
  const service = project.service
  return service.getSyntacticDiagnostics(file).concat(service.getSemanticDiagnostics(file)).map(d => diagnostic(d))
}

function textChanges (changes) {
  return changes.map(change => {
    const source = { text: readText(change.fileName) || '' }
    return {
      fileName: change.fileName,
      textChanges: change.textChanges.map(edit => ({
        start: location(source, edit.span.start),
        end: location(source, edit.span.start + edit.span.length),
        newText: edit.newText
      }))
    }
  })
}

function compile (args) {
  const generatedFiles = []
  const processedFiles = []
  const infos = []
  if (args.file) {
    const file = norm(args.file)
    const project = projectOf(file, args.projectFileName)
    const output = project.service.getEmitOutput(file)
    for (const out of output.outputFiles) {
      ts.sys.writeFile(out.name, out.text, out.writeByteOrderMark)
      generatedFiles.push(out.name)
    }
    processedFiles.push(file)
    if (args.includeErrors) infos.push({ file, diagnostics: fileDiagnostics(project, file) })
  } else if (args.projectFileName) {
    const project = getProject(norm(args.projectFileName))
    const program = project.service.getProgram()
    program.emit(undefined, (name, text, bom) => {
      ts.sys.writeFile(name, text, bom)
      generatedFiles.push(name)
    })
    for (const file of program.getRootFileNames()) {
      processedFiles.push(file)
      if (args.includeErrors) infos.push({ file, diagnostics: fileDiagnostics(project, file) })
    }
  }
  return { generatedFiles, processedFiles, infos }
}

// runs a command; its answer's body (undefined for none)
function run (command, args) {
  args = args || {}
  switch (command) {
    case 'open': {
      const file = norm(args.file)
      const text = args.fileContent !== undefined && args.fileContent !== null ? args.fileContent : ts.sys.readFile(file)
      openFiles.set(file, { text: text || '', version: ++versionCounter })
      return undefined
    }
    case 'change': {
      const file = norm(args.file)
      const open = openFiles.get(file)
      if (!open) return undefined
      const start = position(file, args.line, args.offset)
      const end = position(file, args.endLine, args.endOffset)
      openFiles.set(file, { text: open.text.slice(0, start) + args.insertString + open.text.slice(end), version: ++versionCounter })
      return undefined
    }
    case 'close':
      openFiles.delete(norm(args.file))
      return undefined
    case 'reload': {
      const open = openFiles.get(norm(args.file))
      if (open) open.version = ++versionCounter
      return undefined
    }
    case 'reloadProjects':
      if (args.projectFileName) projects.delete(norm(args.projectFileName))
      else projects.clear()
      return undefined
    case 'openExternalProject':
    case 'closeExternalProject':
      return undefined
    case 'commandSet':
      for (const nested of args) run(nested.command, nested.arguments)
      return undefined
    case 'composite':
      return args.map(nested => run(nested.request.command, nested.request.arguments))
    case 'syntacticDiagnosticsSync':
      return projectOf(norm(args.file), args.projectFileName).service.getSyntacticDiagnostics(norm(args.file)).map(d => diagnostic(d))
    case 'semanticDiagnosticsSync':
      return projectOf(norm(args.file), args.projectFileName).service.getSemanticDiagnostics(norm(args.file)).map(d => diagnostic(d))
    case 'suggestionDiagnosticsSync':
      return projectOf(norm(args.file), args.projectFileName).service.getSuggestionDiagnostics(norm(args.file))
        .map(d => diagnostic(d, 'suggestion'))
    case 'geterrForProject': {
      const project = projectOf(norm(args.file))
      for (const file of project.service.getProgram().getRootFileNames()) {
        send({ event: 'syntaxDiag', body: { file, diagnostics: project.service.getSyntacticDiagnostics(file).map(d => diagnostic(d)) } })
        send({ event: 'semanticDiag', body: { file, diagnostics: project.service.getSemanticDiagnostics(file).map(d => diagnostic(d)) } })
      }
      return undefined
    }
    case 'getSupportedCodeFixes':
      return ts.getSupportedCodeFixes()
    case 'getCodeFixes': {
      const file = norm(args.file)
      const fixes = projectOf(file).service.getCodeFixesAtPosition(file, position(file, args.startLine, args.startOffset),
        position(file, args.endLine, args.endOffset), args.errorCodes, {}, {})
      return fixes.map(fix => ({ description: fix.description, changes: textChanges(fix.changes) }))
    }
    case 'completions': {
      const file = norm(args.file)
      const completions = projectOf(file).service.getCompletionsAtPosition(file, position(file, args.line, args.offset), {})
      return completions ? completions.entries.map(e => ({ name: e.name, kind: e.kind, kindModifiers: e.kindModifiers })) : []
    }
    case 'completionEntryDetails': {
      const file = norm(args.file)
      const at = position(file, args.line, args.offset)
      const service = projectOf(file).service
      return args.entryNames.map(name => service.getCompletionEntryDetails(file, at, name, {}, undefined, {}, undefined))
        .filter(details => details)
        .map(d => ({ name: d.name, kind: d.kind, kindModifiers: d.kindModifiers, displayParts: d.displayParts }))
    }
    case 'quickinfo': {
      const file = norm(args.file)
      const info = projectOf(file).service.getQuickInfoAtPosition(file, position(file, args.line, args.offset))
      return info ? { displayString: ts.displayPartsToString(info.displayParts) } : undefined
    }
    case 'signatureHelp': {
      const file = norm(args.file)
      const help = projectOf(file).service.getSignatureHelpItems(file, position(file, args.line, args.offset), {})
      return help ? {
        items: help.items.map(item => ({
          prefixDisplayParts: item.prefixDisplayParts, suffixDisplayParts: item.suffixDisplayParts,
          separatorDisplayParts: item.separatorDisplayParts,
          parameters: item.parameters.map(p => ({ name: p.name, displayParts: p.displayParts, isOptional: p.isOptional }))
        })),
        selectedItemIndex: help.selectedItemIndex,
        argumentIndex: help.argumentIndex
      } : undefined
    }
    case 'compile':
      return compile(args)
    case 'projectsInfo':
      return Array.from(projects.values()).map(project => ({
        projectName: project.configPath || 'inferred',
        fileInfos: project.service.getProgram().getSourceFiles().map(sf => ({
          fileName: sf.fileName, isOpen: openFiles.has(sf.fileName), isExternal: false
        }))
      }))
    default:
      throw new Error('Unknown command: ' + command)
  }
}

readline.createInterface({ input: process.stdin }).on('line', line => {
  if (!line.trim()) return
  const request = JSON.parse(line)
  try {
    send({ request_seq: request.seq, body: run(request.command, request.arguments) })
  } catch (e) {
    send({ request_seq: request.seq, error: String(e && e.stack) })
  }
})

send({ command: 'ready', message: { version: ts.version } })
