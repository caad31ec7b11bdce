package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.wip.protocol.network.Enable
import org.jetbrains.wip.protocol.network.InitiatorValue
import org.jetbrains.wip.protocol.network.LoadingFailedEventData
import org.jetbrains.wip.protocol.network.RequestValue
import org.jetbrains.wip.protocol.network.RequestWillBeSentEventData
import org.jetbrains.wip.protocol.network.ResponseReceivedEventData
import java.util.concurrent.ConcurrentHashMap

/** A request of the page: what it asked for and who did, then its answer (status) or failure. */
class RequestInfo(val value: RequestValue, val initiator: InitiatorValue?) {
  @Volatile var statusCode = 0
  @Volatile var statusText: String? = null
  @Volatile var isFailed = false
  @Volatile var failDescription: String? = null
}

/** The page's requests by id (for the console's network messages). */
class WipNetworkManager(private val vm: WipVm) {
  /**
   * Entries are added and updated here but never removed.
   */
  private val requests = ConcurrentHashMap<String, RequestInfo>()

  /**
   * The handlers are added before Network.enable is sent, so the first events are not missed;
   * calling enable again adds them again.
   */
  fun enable(): Promise<*> {
    val eventMap = vm.commandProcessor.eventMap
    // A second requestWillBeSent with the same id replaces the entry and clears its status.
    eventMap.add(RequestWillBeSentEventData.TYPE) { requests[it.requestId()] = RequestInfo(it.request(), it.initiator()) }
    eventMap.add(ResponseReceivedEventData.TYPE) { data ->
      requests[data.requestId()]?.let {
        it.statusCode = data.response().status()
        it.statusText = data.response().statusText()
      }
    }
    eventMap.add(LoadingFailedEventData.TYPE) { data ->
      requests[data.requestId()]?.let {
        it.isFailed = true
        it.failDescription = data.errorText()
      }
    }
    return vm.commandProcessor.send(Enable())
  }

  fun findRequest(requestId: String?): RequestInfo? = if (requestId == null) null else requests[requestId]
}
