/*
 * A dialog check: priority sets its run order, and check emits whether its dialog should show.
 */
package com.galbelix.commonbase.dialog

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable

/**
 * 弹窗检查器接口
 *
 */
interface DialogChecker {
  val priority: Int

  /**
   * 是否需要展示弹窗
   */
  fun check(activity: AppCompatActivity, triggerFromAck: Boolean): Observable<Boolean>
}
