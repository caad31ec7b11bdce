package com.intellij.docker.compose.cli

/** A docker-compose sub-command ("up", "run", "exec") and its options, each a flag with its value (none for a bare flag). */
abstract class DockerComposeCliSubCmd(val command: String) {
  /**
   * Kept in the order added; a flag given twice appears twice.
   */
  private val myOptions = mutableListOf<Pair<String, String?>>()

  /**
   * The same list typed read-only, not a copy, so later additions show in it.
   */
  val options: List<Pair<String, String?>>
    get() = myOptions

  fun addOption(flag: String, value: String?) {
    myOptions.add(flag to value)
  }

  /**
   * Calls the visitor method for this concrete command type.
   */
  abstract fun <T> accept(visitor: Visitor<T>): T

  interface Visitor<T> {
    fun visit(upCmd: DockerComposeUpCmd): T
    fun visit(runCmd: DockerComposeRunCmd): T
    fun visit(execCmd: DockerComposeExecCmd): T
  }
}

/** The "up" command: its options, then the services. */
class DockerComposeUpCmd : DockerComposeCliSubCmd(UP_COMMAND) {
  val serviceList = mutableListOf<String>()

  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

/** The "run" command: its options, the service, then the command to run in it. */
class DockerComposeRunCmd : DockerComposeCliSubCmd(RUN_COMMAND) {
  /**
   * Null until a parser sets it.
   */
  var service: String? = null
  val commandLine = mutableListOf<String>()

  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

/** The "exec" command: its options, the service, then the command to run in its container. */
class DockerComposeExecCmd : DockerComposeCliSubCmd(EXEC_COMMAND) {
  var service: String? = null
  val commandLine = mutableListOf<String>()

  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}
