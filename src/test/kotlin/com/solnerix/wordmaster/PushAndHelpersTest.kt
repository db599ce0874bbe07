/*
 * Robolectric tests for the push-message service, the token-refresh listener, the web screen, the
 * main-thread handler factory and the empty callback. Each push test builds a fresh messaging
 * service and feeds it a RemoteMessage made from a Bundle: keys with the "gcm.n." prefix form the
 * notification part, and the others are plain data. Worker runs and token broadcasts finish off
 * the main thread, so those tests poll with short sleeps between looper idles before asserting.
 * The remaining tests call one method each and check its visible result.
 */
package com.solnerix.wordmaster

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.melmeno.listeners.TokenRefreshListener
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.inject.Provider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.solnerix.crispylib.MyFirebaseMessagingService
import com.solnerix.crispylib.WebActivity
import mainhandler.MainHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import unnamed.EmptyCallback

/** Push messages, token refresh, the web screen, the async handler and the empty callback. */
@RunWith(RobolectricTestRunner::class)
class PushAndHelpersTest {
    /**
     * A getter, so each use reads the application of the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Creates a new service each call; the shadow drives its onCreate.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Test
    fun dataMessageRunsTheWorker() {
        // WorkManager starts through androidx.startup's provider, as the manifest declares it, in
        // the app's main process.
        ShadowApplication.setProcessName(app.packageName)
        // WorkManager only starts itself in the main process, so the process name must match the
        // package before the startup provider is set up. The authority follows the package plus
        // "androidx-startup".
        app.applicationInfo.processName = app.packageName
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.solnerix.wordmaster.androidx-startup")
        // A data-only message with no notification flag should enqueue the worker, which is tagged
        // with its class name.
        service().onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "sender"); putString("score", "5") }))
        var state: WorkInfo.State? = null
        // Polls up to 250 times with 20 ms sleeps, about five seconds. singleOrNull gives null
        // when there is no tagged work, or more than one item.
        for (i in 0 until 250) {
            state = WorkManager.getInstance(app).getWorkInfosByTag(MyFirebaseMessagingService.MyWorker::class.java.name).get()
                .singleOrNull()?.state
            if (state == WorkInfo.State.SUCCEEDED) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state)
        // Data messages post nothing.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
    }

    /**
     * A "gcm.n.e" value of "1" marks the message as a notification message.
     */
    private fun notificationMessage() = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.body", "New words today")
    })

    @Test
    fun notificationMessageIsPostedAndOpensTheTarget() {
        // With no target set, tapping the notification opens the web screen; once a target is set,
        // it opens that activity.
        MyFirebaseMessagingService.targetActivity = null
        service().onMessageReceived(notificationMessage())
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Every post here uses id 0, so each later post replaces the earlier one and index 0 is
        // always the latest.
        val posted = manager.getNotification(0)
        assertEquals("1", posted.channelId)
        assertEquals("New words today", posted.extras.getCharSequence("android.text").toString())
        assertEquals(WebActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)

        MyFirebaseMessagingService.targetActivity = MelmeNoActivity::class.java
        service().onMessageReceived(notificationMessage())
        assertEquals(MelmeNoActivity::class.java.name,
            shadowOf(manager.getNotification(0).contentIntent).savedIntent.component!!.className)
        // A notification part with a title and no body posts a notification with no text.
        service().onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "Hi") }))
        assertNull(manager.getNotification(0).extras.getCharSequence("android.text"))
        // A new token is only logged under the service's tag.
        service().onNewToken("abc")
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").any { it.msg == "Refreshed token: abc" })
    }

    private fun messaging(): FirebaseMessaging {
        // Starts the default Firebase app once with test options; later calls reuse it.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("test-key").setProjectId("word-master").setGcmSenderId("1234567890").build())
        }
        // Auto-init is turned off so the library does not fetch a token on its own and disturb the
        // test.
        return FirebaseMessaging.getInstance().apply { isAutoInitEnabled = false }
    }

    /**
     * Polls up to 150 times with 20 ms sleeps, about three seconds, for the service's log line for
     * the token.
     */
    private fun newTokenLogged(token: String): Boolean {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (ShadowLog.getLogsForTag("MyFirebaseMsgService").any { it.msg == "Refreshed token: $token" }) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun tokenIsStoredAndANewOneIsBroadcast() {
        // The messaging service binds in-process, as on a device.
        val bind = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // Binds the messaging event intent to an in-process service instance, so a token broadcast
        // reaches onNewToken as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            ComponentName(app, MyFirebaseMessagingService::class.java), service().onBind(bind))
        // The new token differs from the old one, so it is stored in the instance-id preferences
        // and broadcast to the service.
        val listener = TokenRefreshListener(messaging(), "*", "old-token")
        assertEquals("new-token", listener.then("new-token").result)
        val stored = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("|T|*|*", null)!!
        assertTrue(stored, stored.contains("\"token\":\"new-token\""))
        assertTrue(newTokenLogged("new-token"))

        // When the token matches the old one it is still returned, but nothing new is logged
        // within the wait.
        assertEquals("same-token", TokenRefreshListener(messaging(), "*", "same-token").then("same-token").result)
        assertTrue(!newTokenLogged("same-token"))
    }

    @Test
    fun mainHandlerMessagesAreAsynchronous() {
        // Every message sent through this handler is expected to be marked asynchronous and still
        // run on the looper.
        val handler = MainHandler.createHandler(Looper.getMainLooper())
        var handled = false
        // The message carries a Runnable callback, which the looper runs when it dispatches the
        // message.
        val message = Message.obtain(handler) { handled = true }
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)
        ShadowLooper.idleMainLooper()
        assertTrue(handled)
    }

    @Test
    fun emptyCallbackDropsWhatItIsHanded() {
        var asked = false
        // handle() never calls the provider it is given.
        EmptyCallback().handle(Provider<Any> { asked = true; Any() })
        assertTrue(!asked)
    }

    @Test
    fun webActivityShowsItsUrl() {
        val intent = Intent(app, WebActivity::class.java).setData(Uri.parse("https://example.org/help"))
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // The web screen uses a bare WebView as its content, so it is the first child of the
        // content frame, and it loads the intent's data URI.
        val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://example.org/help", shadowOf(webView).lastLoadedUrl)
    }
}
