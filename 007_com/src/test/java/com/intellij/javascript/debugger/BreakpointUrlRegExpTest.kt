package com.intellij.javascript.debugger

import com.intellij.util.Urls
import org.jetbrains.debugger.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * The URL rule a breakpoint is set by in the VM (Debugger.setBreakpointByUrl's urlRegex): checked with the VM's own regular
 * expressions (node's), which know no \Q..\E quoting: a page's script with and without a query, any port or host elsewhere not, a
 * local file with and without its scheme, letters of either case where the file system ignores case.
 */
class BreakpointUrlRegExpTest {
  /** Which of the URLs the VM's regular expression matches. */
  private fun matchedByNode(regExp: String, vararg urls: String): List<Boolean> {
    // The rule and the URLs go to node as arguments with no shell, so nothing in them needs
    // quoting; node prints one true or false per URL, in order.
    val process = ProcessBuilder("node", "-e", "const r = new RegExp(process.argv[1]); for (const u of process.argv.slice(2)) console.log(r.test(u))",
                                 regExp, *urls).redirectErrorStream(true).start()
    // Read to the end before waitFor, so a full pipe cannot stall node.
    val output = process.inputStream.bufferedReader().readText()
    // A rule node cannot compile exits non-zero, and its error, merged into the output, becomes
    // the failure message.
    assertEquals(0, process.waitFor(), output)
    return output.lines().filter { it.isNotBlank() }.map { it.toBoolean() }
  }

  @Test
  fun `the rule matches the script's URL forms in the VM's syntax and no other script`() {
    val page = createUrlRegExp(Location(Urls.newFromEncoded("http://127.0.0.1:8765/js/total.js"), 5), true)
    assertEquals(listOf(true, true, false, false),
                 matchedByNode(page, "http://127.0.0.1:8765/js/total.js", "https://127.0.0.1:8765/js/total.js?v=2", "http://127.0.0.1:8766/js/total.js",
                               "http://127.0.0.1:8765/js/total.jsx"))
    val local = createUrlRegExp(Location(Urls.newLocalFileUrl("/work/App.js"), 0), false)
    assertEquals(listOf(true, true, true, false), matchedByNode(local, "file:///work/App.js", "/work/App.js", "file:///work/app.JS", "file:///work/App.json"))
  }
}
