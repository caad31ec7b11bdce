/*
 * Drives a DevTools VM's debug session and collapses repeated console output. On attach, console
 * listeners are registered, the debugger and other domains enabled, then the base attach runs;
 * vmReady later lets a waiting VM start. Every console, exception, log or message event goes
 * through printConsoleMessage, which compares the raw event with the last one via messagesEquals
 * and either bumps the console's repeat count or prints it. messagesEquals compares only chosen
 * fields per event type, with listsAreEqual for argument lists.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.SyntheticSuspendBreakpointInfo
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipSuspendContext
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.runtime.RunIfWaitingForDebugger
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.log.EntryAddedEventData
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData
import org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData

/**
 * True only when both events are of the same one of the four types and their selected fields
 * match; a null or other m1 gives false.
 */
private fun messagesEquals(m1: Any?, m2: Any?): Boolean {
  return when (m1) {
    is ConsoleAPICalledEventData -> {
      if (m2 !is ConsoleAPICalledEventData) {
        return false
      }

      if (m1.type() != m2.type() || m1.executionContextId != m2.executionContextId) {
        return false
      }

      // Only the top call frame is compared, and a missing stack trace equals an empty frame list
      // since both give null.
      if (m1.stackTrace?.callFrames()?.getOrNull(0) !=
          m2.stackTrace?.callFrames()?.getOrNull(0)) {
        return false
      }

      // Each argument pair must have equal value and equal objectId.
      listsAreEqual(m1.args(), m2.args()) { e1, e2 -> e1.value() == e2.value() && e1.objectId == e2.objectId }
    }
    is EntryAddedEventData -> {
      if (m2 !is EntryAddedEventData) return false
      val entry1 = m1.entry()
      val entry2 = m2.entry()

      // Line, source, level, url and text decide equality; the entry's other fields are ignored.
      entry1.lineNumber == entry2.lineNumber
      && entry1.source() == entry2.source()
      && entry1.level() == entry2.level()
      && entry1.url == entry2.url
      && entry1.text() == entry2.text()
    }
    is ExceptionThrownEventData -> {
      when (m2) {
        !is ExceptionThrownEventData -> return false
        else -> {
          val d1 = m1.exceptionDetails()
          val d2 = m2.exceptionDetails()

          // Exceptions match by location and text only, not by the thrown value.
          d1.url == d2.url &&
          d1.lineNumber == d2.lineNumber &&
          d1.columnNumber == d2.columnNumber &&
          d1.text() == d2.text()
        }
      }
    }
    is MessageAddedEventData -> {
      if (m2 !is MessageAddedEventData) return false

      val d1 = m1.message()
      val d2 = m2.message()

      // parameters are compared with ==, so list equality of their elements.
      d1.executionContextId == d2.executionContextId &&
      d1.line == d2.line &&
      d1.column == d2.column &&
      d1.level() == d2.level() &&
      d1.url == d2.url &&
      d1.text() == d2.text() &&
      d1.parameters == d2.parameters
    }
    else -> false
  }
}

/**
 * Two nulls are equal and one null is not; otherwise sizes must match and the comparator runs
 * index by index, stopping at the first mismatch, so [a, b] against [a, c] fails at index 1.
 */
private inline fun <T> listsAreEqual(a1: List<T>?, a2: List<T>?, comparator: (T, T) -> Boolean): Boolean {
  if (a1 == null || a2 == null) {
    return a1 == a2
  }

  if (a1.size != a2.size) {
    return false
  }

  @Suppress("LoopToCallChain")
  for (i in a1.indices) {
    if (!comparator(a1[i], a2[i])) {
      return false
    }
  }

  return true
}

/**
 * The debug process of a DevTools VM (a page in Chrome, Node.js's inspector): once connected, the VM's debugger, console and the
 * process's own domains are turned on, the breakpoints set, then the VM may run. The VM's console calls, exceptions and log entries
 * print in the debugger's console (one repeated prints as a count). A pause at the start of the run is not shown.
 */
open class ChromeDebugProcess(session: XDebugSession,
                              finder: DebuggableFileFinder,
                              connection: VmConnection<out WipVm>,
                              executionResult: ExecutionResult? = null) : JavaScriptDebugProcess<VmConnection<out WipVm>>(session, finder, connection, executionResult) {
  /** The page's elements can be inspected (a browser's page). */
  var elementsInspectorEnabled = false

  /**
   * The raw event last printed, guarded by synchronized(this); it starts null, so the first event
   * always prints.
   */
  private var lastMessage: Any? = null

  override val scriptsCanBeReloaded: Boolean
    get() = true

  /**
   * Listeners are registered before the debugger and other domains are enabled, and the base
   * class's attach runs last.
   */
  override fun vmAttached(vm: Vm) {
    val wipVm = vm as WipVm
    listenToConsole(wipVm)
    wipVm.enableDebugger()
    initVm(wipVm)
    super.vmAttached(vm)
  }

  /** Turns on the VM's domains beyond the debugger's (a page's: page, network, console, workers). */
  protected open fun initVm(vm: WipVm) {
    WipVmBootstrap(vm).init()
  }

  /**
   * Runtime.runIfWaitingForDebugger in the DevTools protocol starts a target held until a debugger
   * attaches.
   */
  override fun vmReady(vm: Vm) {
    (vm as WipVm).commandProcessor.send(RunIfWaitingForDebugger())
  }

  override fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    // A start pause with no breakpoints hit is resumed at once and reported as SKIP; one at a user
    // breakpoint goes to the base class.
    if (context is WipSuspendContext && context.isBreakOnStart && context.getBreakpointsHit().isEmpty()) {
      resume(context.vm)
      return SyntheticSuspendBreakpointInfo.SKIP
    }
    return super.getSyntheticSuspend(context, script)
  }

  private fun listenToConsole(vm: WipVm) {
    val eventMap = vm.commandProcessor.eventMap
    // Each event type gets its own ConsoleMessage wrapper; log entries and messages also look up
    // their network request by id in the VM's network manager.
    eventMap.add(org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData.TYPE) { printConsoleMessage(it, WipConsoleAPICalled(it)) }
    eventMap.add(org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData.TYPE) { printConsoleMessage(it, WipExceptionThrown(it)) }
    eventMap.add(org.jetbrains.wip.protocol.log.EntryAddedEventData.TYPE) {
      printConsoleMessage(it, WipLogEntry(it.entry(), vm.networkManager.findRequest(it.entry().networkRequestId)))
    }
    eventMap.add(org.jetbrains.wip.protocol.console.MessageAddedEventData.TYPE) {
      printConsoleMessage(it, WipConsoleMessageTask(it.message(), vm.networkManager.findRequest(it.message().networkRequestId)))
    }
  }

  /** Prints the message in the debugger's console; one equal to the message before only counts it again. */
  fun printConsoleMessage(data: Any, message: ConsoleMessage) {
    // With no console view the event is dropped and lastMessage stays unchanged.
    val console = getJSConsoleView(true) ?: return
    // Comparing and replacing lastMessage under one lock keeps two equal events from both
    // printing; printing itself happens outside the lock.
    synchronized(this) {
      if (messagesEquals(lastMessage, data)) {
        console.increaseLastMessageRepeatCount()
        return
      }
      // Only the raw event data is kept for comparison, not the ConsoleMessage built from it.
      lastMessage = data
    }
    ConsolePrinter(console).print(message)
  }
}
