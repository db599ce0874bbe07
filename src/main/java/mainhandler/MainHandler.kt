/*
 * Builds asynchronous Handlers, whose messages skip the looper's sync barriers, and on first
 * access wraps one for the main looper as a coroutine dispatcher.
 */
package mainhandler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandler {
    private val mainWrapper: HandlerDispatcher?

    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // API 28+ reflects onto public createAsync; older versions try the hidden (Looper,
        // Callback, boolean) constructor with async true, falling back to a plain synchronous
        // Handler only on NoSuchMethodException.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                java.lang.Boolean.TYPE
            ).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(looper)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Stays null when the main-looper handler cannot be created.
        mainWrapper = runCatching { createHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
    }
}
