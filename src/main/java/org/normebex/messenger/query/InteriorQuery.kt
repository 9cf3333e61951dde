/*
 * Stores and checks push time records in the local Room database without blocking the caller. Both
 * methods launch on ApplicationLoader.applicationScope and do their database work on the IO
 * dispatcher. interiorPushActive then passes its answer to a callback on the Main dispatcher. The
 * class's own MainScope only supplies the CoroutineScope context, and neither method launches in
 * it.
 */
package org.normebex.messenger.query

import db.PushTimeRecord
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.normebex.messenger.ApplicationLoader
import org.normebex.room.db.DatabaseProvider

/**
interiorPushActive(time: Int, task: (Boolean) -> Unit)
savePingTimeForEvent(eventType: Int, time: Int, lastSendTime: Int)
 */

class InteriorQuery() : CoroutineScope {

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun interiorPushActive(time: Int, task: (isActive: Boolean) -> Unit) {

        // Carries the lookup result from the IO block to the Main block, and starts as false.
        var returnValue = Ref.BooleanRef()
        ApplicationLoader.applicationScope.launch {
            withContext(Dispatchers.IO) {
                val result = DatabaseProvider.instance().database()
                    .interiorPushDao().findByTime(time)
                 // True only when findByTime returns a record for this time.
                 returnValue.element = (result != null)
            }

            // Runs only after the IO block returns, because withContext suspends the launched
            // coroutine until it does.
            withContext(Dispatchers.Main) {
                task(returnValue.element)
            }
        }
      }

    fun savePingTimeForEvent(eventType: Int, time: Int, lastSendTime: Int) {
        ApplicationLoader.applicationScope.launch {
            withContext(Dispatchers.IO) {

                // Any eventType other than 1, 2 or 3 matches no branch, so no database call is
                // made.
                when (eventType) {

                    // The new record holds time plus two zeros, so lastSendTime is not used here.
                    1 ->
                        DatabaseProvider.instance().database()
                            .interiorPushDao()
                            .insertAll(
                                PushTimeRecord(
                                    time,
                                    0,
                                    0
                                )
                            )

                    2 ->
                        DatabaseProvider.instance().database()
                            .interiorPushDao()
                            .deleteByTime(
                                time,
                                lastSendTime
                            )

                    // Integer division truncates, so a time of 1,234,567 is passed as 1234.
                    3 ->
                        DatabaseProvider.instance().database()
                            .interiorPushDao()
                            .deleteBeforeSeconds(
                                time / 1000,
                                lastSendTime
                            )
                }
            }
        }
    }
}
