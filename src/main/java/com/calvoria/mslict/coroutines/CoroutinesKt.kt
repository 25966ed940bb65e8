/*
 * Runs callbacks as coroutines in one shared scope, on the IO, Default or Main dispatcher.
 * initApplicationScope must run first, because applicationScope is lateinit and any execute call
 * made before it throws. The IO and Default variants send failures back to the main dispatcher.
 * The cbSn overloads pass that number unchanged to the handler, so a caller can tell which
 * callback failed.
 */
@file:JvmName("CoroutinesKt")

package com.calvoria.mslict.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Every execute function shares this scope, and its SupervisorJob keeps one failed task from
 * cancelling the scope or the other tasks.
 */
private lateinit var applicationScope: CoroutineScope

fun initApplicationScope() {
    if (!::applicationScope.isInitialized) {// 判断scope是否已经初始化
        applicationScope = CoroutineScope(SupervisorJob() + CoroutineName("LSAPP-CustomScope"));
    }
}

fun executeOnThreads(
    cbSn: Int,
    run: () -> Unit,
    exceptionHandler: ((cbSn: Int, ex: Throwable) -> Unit)? = null
) {
    // An uncaught exception from run reaches this handler, which relaunches on Main.immediate so
    // the callback sees it on the main thread; when exceptionHandler is null the exception is
    // dropped.
    applicationScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _: CoroutineContext, ex: Throwable ->
        applicationScope.launch (Dispatchers.Main.immediate) {
            exceptionHandler?.invoke(cbSn, ex);
        }
    }) {
        // This child inherits the IO dispatcher, and its failure propagates to the parent, whose
        // handler reports it.
        launch {
            run();
        }
    }
}

fun executeOnMainThread(
    cbSn: Int,
    run: () -> Unit,
    exceptionHandler: ((cbSn: Int, ex: Throwable) -> Unit)? = null
) {
    // The handler is called directly here, with no second launch, because this coroutine already
    // runs on Main.
    applicationScope.launch(context = Dispatchers.Main + CoroutineExceptionHandler { _: CoroutineContext, ex: Throwable ->
        exceptionHandler?.invoke(cbSn, ex);
    }) {
        run();
    }
}

fun executeOnCPUThread(
    cbSn: Int,
    run: () -> Unit,
    exceptionHandler: ((cbSn: Int, ex: Throwable) -> Unit)? = null
) {
    applicationScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _: CoroutineContext, ex: Throwable ->
        applicationScope.launch (Dispatchers.Main.immediate) {
            exceptionHandler?.invoke(cbSn, ex);
        }
    }) {
        run();
    }
}

fun executeOnThreads(run: () -> Unit, exceptionHandler: ((ex: Throwable) -> Unit)? = null) {
    applicationScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _: CoroutineContext, ex: Throwable ->
        applicationScope.launch (Dispatchers.Main.immediate) {
            exceptionHandler?.invoke(ex);
        }
    }) {
        run();
    }
}

fun executeOnMainThread(run: () -> Unit, exceptionHandler: ((ex: Throwable) -> Unit)? = null) {
    applicationScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _: CoroutineContext, ex: Throwable ->
        exceptionHandler?.invoke(ex);
    }) {
        run();
    }
}

fun executeOnCPUThread(run: () -> Unit, exceptionHandler: ((ex: Throwable) -> Unit)? = null) {
    applicationScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _: CoroutineContext, ex: Throwable ->
        applicationScope.launch (Dispatchers.Main.immediate) {
            exceptionHandler?.invoke(ex);
        }
    }) {
        run();
    }
}
