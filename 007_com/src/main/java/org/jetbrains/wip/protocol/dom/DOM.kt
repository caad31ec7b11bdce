package org.jetbrains.wip.protocol.dom

import org.jetbrains.jsonProtocol.RequestImpl

// The DOM domain of the DevTools protocol (the CSS domain needs it on).

class Enable : RequestImpl<Any?>("DOM.enable")
