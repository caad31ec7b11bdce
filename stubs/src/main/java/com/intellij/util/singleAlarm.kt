// Stand-in for the host IDE's platform: a task run on a pooled thread a delay after it was last requested.
@file:JvmName("SingleAlarmKt")
package com.intellij.util

import com.intellij.openapi.Disposable

class SingleAlarm(private val task: () -> Unit, private val delay: Int, parentDisposable: Disposable) {
  private val alarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, parentDisposable)

  /** Drops a pending run and requests one after the delay. */
  fun cancelAndRequest() {
    alarm.cancelAllRequests()
    alarm.addRequest(Runnable { task() }, delay)
  }

  fun cancel() {
    alarm.cancelAllRequests()
  }
}

fun pooledThreadSingleAlarm(delay: Int, parentDisposable: Disposable, task: () -> Unit): SingleAlarm = SingleAlarm(task, delay, parentDisposable)
