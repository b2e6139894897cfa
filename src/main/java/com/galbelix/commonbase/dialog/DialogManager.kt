/*
 * Runs registered dialog checks one after another, highest priority first, and emits true for the
 * first check that wants its dialog shown. After a true, later runs return false at once unless
 * reCheck is set.
 */
package com.galbelix.commonbase.dialog

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

object DialogManager {
  private val checkers = ArrayList<DialogChecker>()
  private val checkerNames = ArrayList<String>()
  private var suppressed = false

  fun register(dialogChecker: DialogChecker) {
    // Registration is keyed on the simple class name, so a second instance of the same class is
    // ignored and the first one stays.
    val checkName = dialogChecker.javaClass.simpleName
    if (!checkerNames.contains(checkName)) {
      checkers.add(dialogChecker)
      checkerNames.add(checkName)
    }
  }

  fun runChecks(activity: AppCompatActivity?, reCheck: Boolean): Observable<Boolean> {
    if (activity == null) return Observable.just(false)

    // Sorted on each call because register may have added checkers since the last run.
    checkers.sortWith(PriorityComparator)

    // 若已被压制且非重新检查，则直接不继续检查
    if (suppressed && !reCheck) return Observable.just(false)
    if (checkers.isEmpty()) return Observable.just(false)

    // concatWith subscribes to each check only after the previous one completes, so lower
    // priorities wait.
    var observable = checkers[0].check(activity, reCheck)
    for (i in 1 until checkers.size) {
      observable = observable.concatWith(checkers.get(i).check(activity, reCheck))
    }
    return observable.subscribeOn(Schedulers.io())
        .filter(BooleanFilter)
        .firstElement()
        .toObservable()
        .doOnNext(MarkCheckedConsumer)
  }

  private object PriorityComparator : Comparator<DialogChecker> {
    override fun compare(o1: DialogChecker, o2: DialogChecker): Int {
      // Higher priority sorts first; for example, priorities 1 and 5 run 5 first.
      return o2.priority - o1.priority
    }
  }

  private object BooleanFilter : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean {
      return t
    }
  }

  private object MarkCheckedConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
      // Runs only when a true passes the filter.
      suppressed = true
    }
  }
}
