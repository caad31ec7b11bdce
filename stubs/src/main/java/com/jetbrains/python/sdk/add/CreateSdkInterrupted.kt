// Stand-in for the IDE's Python plug-in: the user stopped making the SDK (the dialog stays open).
package com.jetbrains.python.sdk.add

class CreateSdkInterrupted : Exception()
