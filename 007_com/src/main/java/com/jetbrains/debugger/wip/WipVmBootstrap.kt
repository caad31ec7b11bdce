/*
 * Prepares a WIP virtual machine for a debug session and opens a page in it: init switches on the
 * page, network, console and worker domains and returns the same bootstrap for chaining, and
 * navigate may send a token header before navigating.
 */
package com.jetbrains.debugger.wip

import com.intellij.util.Url
import com.jetbrains.debugger.wip.extension.JbWipVm
import org.jetbrains.builtInWebServer.BuiltInServerOptions
import org.jetbrains.builtInWebServer.acquireToken
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.enableConsole
import org.jetbrains.wip.protocol.network.SetExtraHTTPHeaders
import org.jetbrains.wip.protocol.page.Navigate

class WipVmBootstrap(private val vm: WipVm) {
  fun init(): WipVmBootstrap {
    vm.enablePage()
    vm.enableNetwork()
    vm.commandProcessor.enableConsole()
    vm.enableWorkers()
    return this
  }

  fun navigate(url: Url): Promise<*> {
    val promise = if (BuiltInServerOptions.getInstance().allowUnsignedRequests) {
      Promises.resolvedPromise<Unit>()
    }
    else {
      vm.commandProcessor.send(SetExtraHTTPHeaders(mapOf("x-ijt" to acquireToken())))
    }

    // Navigation runs only after the header command completes, so the token is set before the page
    // is requested.
    return promise.thenAsync {
      if (vm is JbWipVm) {
        vm.remoteDebugger.navigate(url.toExternalForm())
        // The remote debugger call returns nothing to wait on, so an already resolved promise
        // stands in its place.
        Promises.resolvedPromise(null)
      }
      else {
        vm.commandProcessor.send(Navigate(url.toExternalForm()))
      }
    }
  }
}
