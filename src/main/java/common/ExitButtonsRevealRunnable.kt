package common

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.jvm.internal.Ref

/** Shows the exit and close buttons, if the exit panel is still open. */
class ExitButtonsRevealRunnable(
    private val exitLayoutRef: Ref.ObjectRef<LinearLayout>,
    private val exitButton: MaterialButton,
    private val exitCloseButton: FloatingActionButton
) : Runnable {
    override fun run() {
        if (exitLayoutRef.element.visibility != View.VISIBLE) return
        exitButton.visibility = View.VISIBLE
        exitCloseButton.visibility = View.VISIBLE
    }
}
