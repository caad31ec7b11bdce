/*
 * Makes every change to a guttered language console run under the write lock of a shared
 * ReentrantReadWriteLock, while size and deferred-output queries run under its read lock. Each
 * mutating override follows the same sequence: drop the read holds the calling thread already
 * owns, take the write lock, call the base method, restore those read holds, then release the
 * write lock. This avoids deadlock, because a ReentrantReadWriteLock cannot upgrade a read hold to
 * a write hold. Message repeat counts and message building are handed to the gutter provider.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.console.LanguageConsoleBuilder.GutteredLanguageConsole
import com.intellij.execution.console.LanguageConsoleBuilder.MyHelper
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import java.util.concurrent.locks.ReentrantReadWriteLock

class JSConsoleView(private val contentLock: ReentrantReadWriteLock, helper: MyHelper, private val gutterContentProvider: EditorConsoleGutterProvider, val debugProcess: JavaScriptDebugProcess<*>) : GutteredLanguageConsole(helper, gutterContentProvider), WebConsole {
  override fun clear() {
    val readLock = contentLock.readLock()
    // If this thread already owns the write lock, its read holds were taken under that write lock
    // and do not block it, so nothing is released. Otherwise every read hold must go: a thread
    // with a read hold count of 2 unlocks twice here, or writeLock.lock() would wait on itself
    // forever.
    val readHoldCount = if (contentLock.writeHoldCount > 0) 0 else contentLock.readHoldCount
    for (i in 0 until readHoldCount) {
      readLock.unlock()
    }

    val writeLock = contentLock.writeLock()
    // Between the read unlocks above and this lock, another writer may run, so the content can
    // differ from what the caller last read.
    writeLock.lock()
    try {
      super.clear()
      // The gutter is cleared under the same write lock as the text, so readers never see gutter
      // entries for removed content.
      gutterContentProvider.doClear()
    } finally {
      // The read holds are taken back before the write lock is released; a thread holding the
      // write lock may acquire read holds. This leaves the caller with the same read hold count it
      // entered with.
      for (i in 0 until readHoldCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  override fun hasDeferredOutput(): Boolean {
    val readLock = contentLock.readLock()
    // Queries take only the read lock, so they can run alongside other readers but wait for any
    // writer.
    readLock.lock()
    try {
      return super.hasDeferredOutput()
    } finally {
      readLock.unlock()
    }
  }

  override fun dispose() {
    val readLock = contentLock.readLock()
    val readHoldCount = if (contentLock.writeHoldCount > 0) 0 else contentLock.readHoldCount
    for (i in 0 until readHoldCount) {
      readLock.unlock()
    }

    val writeLock = contentLock.writeLock()
    writeLock.lock()
    try {
      super.dispose()
    } finally {
      for (i in 0 until readHoldCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  override fun print(text: String, contentType: ConsoleViewContentType, info: HyperlinkInfo?) {
    val readLock = contentLock.readLock()
    val readHoldCount = if (contentLock.writeHoldCount > 0) 0 else contentLock.readHoldCount
    for (i in 0 until readHoldCount) {
      readLock.unlock()
    }

    val writeLock = contentLock.writeLock()
    writeLock.lock()
    try {
      super.print(text, contentType, info)
    } finally {
      for (i in 0 until readHoldCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  override fun getContentSize(): Int {
    val readLock = contentLock.readLock()
    readLock.lock()
    try {
      return super.getContentSize()
    } finally {
      readLock.unlock()
    }
  }

  override fun flushDeferredText() {
    val readLock = contentLock.readLock()
    val readHoldCount = if (contentLock.writeHoldCount > 0) 0 else contentLock.readHoldCount
    for (i in 0 until readHoldCount) {
      readLock.unlock()
    }

    val writeLock = contentLock.writeLock()
    writeLock.lock()
    try {
      super.flushDeferredText()
    } finally {
      for (i in 0 until readHoldCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  override fun doClear() {
    val readLock = contentLock.readLock()
    val readHoldCount = if (contentLock.writeHoldCount > 0) 0 else contentLock.readHoldCount
    for (i in 0 until readHoldCount) {
      readLock.unlock()
    }

    val writeLock = contentLock.writeLock()
    writeLock.lock()
    try {
      super.doClear()
    } finally {
      for (i in 0 until readHoldCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  override fun increaseLastMessageRepeatCount() {
    // The repeat count is kept by the gutter provider, so this call passes the console itself to
    // it.
    gutterContentProvider.increaseLastMessageRepeatCount(this)
  }

  override fun getMessageBuilder(): ConsoleMessageBuilder {
    return EditorConsoleMessageBuilder(this, debugProcess, gutterContentProvider)
  }
}
