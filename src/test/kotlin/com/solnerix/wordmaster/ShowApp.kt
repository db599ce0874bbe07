package com.solnerix.wordmaster

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.solnerix.crispylib.WebActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches each activity in Robolectric, prints the text each screen
 * shows and writes a PNG of it to target/screens/. Not part of the test run (no *Test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
class ShowApp {
    @Test
    fun show() {
        val screens = listOf(
            MelmeNoActivity::class.java to null,
            WordQuizActivity::class.java to null,
            WordReviewActivity::class.java to null,
            WordLessonActivity::class.java to null,
            OssLicensesMenuActivity::class.java to null,
            WebActivity::class.java to "https://example.org/"
        )
        for ((type, url) in screens) {
            val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
            url?.let { intent.data = android.net.Uri.parse(it) }
            val activity: Activity = Robolectric.buildActivity(type, intent).setup().get()
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            println("=== ${type.simpleName}: ${activity.title}")
            printTexts(activity.window.decorView)
            save(activity.window.decorView, type.simpleName)
            if (activity is MelmeNoActivity) showMainScreens(activity)
        }
    }

    /** The main screen's other views: a quiz question and the store panel. */
    private fun showMainScreens(activity: MelmeNoActivity) {
        for ((button, name) in listOf(R.id.btnStart to "quiz", R.id.fab to "store")) {
            activity.findViewById<View>(button).performClick()
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            println("=== MelmeNoActivity, $name")
            printTexts(activity.window.decorView)
            save(activity.window.decorView, "MelmeNoActivity-$name")
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  [${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun save(view: View, name: String) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
