package common

/** The exit panel has finished opening and accepts back presses again. */
class ExitPanelReadyRunnable(private val controller: MenuController) : Runnable {
    override fun run() {
        controller.exitPanelAnimating = false
    }
}
