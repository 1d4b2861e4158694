/*
 * Adapts an upstream string flow into a subscription function: each Either result it emits is
 * passed, unchanged, to the downstream collector through runOnScheduler.
 */
package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

// Collects the upstream flow and re-emits every value to the downstream collector on the given scheduler.
class EndCardViewRenderAdRunOnLambda(
    private val upstream: Flow<String>,
    private val scheduler: Schedulers
) : (FlowCollector<String>) -> Unit {
    override fun invoke(thisFlow: FlowCollector<String>) {
        val collector: FlowCollector<String> = object :
                FlowCollector<String> {
            // Errors and values are both forwarded, with no filtering or mapping.
            override fun emit(value: Either<Throwable, String>) {
                runOnScheduler(
                    scheduler
                ) {
                    thisFlow.emit(value)
                }
            }

        }
        // Collection starts only when invoke runs, and each call collects upstream again.
        upstream.collect(collector)
    }

}
