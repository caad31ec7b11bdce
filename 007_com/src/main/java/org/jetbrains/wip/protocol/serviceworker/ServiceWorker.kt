package org.jetbrains.wip.protocol.serviceworker

import org.jetbrains.jsonProtocol.RequestImpl

// The ServiceWorker domain of the DevTools protocol.

class Enable : RequestImpl<Any?>("ServiceWorker.enable")
