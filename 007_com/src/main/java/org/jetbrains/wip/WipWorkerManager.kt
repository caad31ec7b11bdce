/*
 * Tracks worker targets attached to a VM by session id. Protocol events registered in
 * registerWorkerEvents drive workerCreated, workerTerminated and workerMessageReceived. Each
 * worker gets a command processor built around the parent's, and incoming target messages are fed
 * into the matching worker's processor. New workers are prepared and added to the parent's
 * childVMs, while terminated ones are removed and terminated.
 */
package org.jetbrains.wip

import com.intellij.util.containers.ContainerUtil
import java.util.concurrent.ConcurrentMap
import org.jetbrains.jsonProtocol.EventMap
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.wip.protocol.ProtocolResponseReader
import org.jetbrains.wip.protocol.runtime.RunIfWaitingForDebugger
import org.jetbrains.wip.protocol.serviceworker.Enable
import org.jetbrains.wip.protocol.target.AttachedToTargetEventData
import org.jetbrains.wip.protocol.target.DetachedFromTargetEventData
import org.jetbrains.wip.protocol.target.ReceivedMessageFromTargetEventData
import org.jetbrains.wip.protocol.target.SetAutoAttach

open class WipWorkerManager(protected val vm: WipVm) {
  private val workers: ConcurrentMap<String, WipWorkerVm> = ContainerUtil.newConcurrentMap()

  open fun enableWorkers() {
    vm.commandProcessor.send(SetAutoAttach(true, true))
    vm.commandProcessor.send(Enable())
  }

  /**
   * A worker already registered under the same id is terminated and replaced.
   */
  fun workerCreated(workerVm: WipWorkerVm) {
    val id = workerVm.id
    val oldWorker = workers.remove(id)
    oldWorker?.terminate()
    workers[id] = workerVm

    prepareWorkerForDebugging(workerVm)
    vm.childVMs.add(workerVm)
  }

  /**
   * RunIfWaitingForDebugger goes last so the worker resumes only after its console, debugger and
   * nested workers are enabled and the listener knows about it.
   */
  private fun prepareWorkerForDebugging(worker: WipWorkerVm) {
    enableConsole(worker.commandProcessor)
    worker.commandProcessor.send(org.jetbrains.wip.protocol.debugger.Enable())
    worker.enableWorkers()
    vm.debugListener.childVmAdded(worker)
    worker.commandProcessor.send(RunIfWaitingForDebugger())
  }

  fun workerTerminated(id: String) {
    val worker = workers.remove(id)
    if (worker != null) {
      vm.childVMs.remove(worker)
      worker.terminate()
    }
  }

  fun workerMessageReceived(workerId: String, message: String) {
    // Messages for an unknown worker id are dropped.
    workers[workerId]?.commandProcessor?.processIncomingJson(JsonReaderEx(message))
  }

  open fun registerWorkerEvents(eventMap: EventMap<ProtocolResponseReader>) {
    eventMap.add(AttachedToTargetEventData.TYPE) {
      workerCreated(WipWorkerVm(it.sessionId(), it.targetInfo().url(), vm.debugListener, WipWorkerCommandProcessor(it.sessionId(), vm.commandProcessor)))
    }
    eventMap.add(DetachedFromTargetEventData.TYPE) {
      workerTerminated(it.sessionId())
    }
    eventMap.add(ReceivedMessageFromTargetEventData.TYPE) {
      workerMessageReceived(it.sessionId(), it.message())
    }
  }
}
