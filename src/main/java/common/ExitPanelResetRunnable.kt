package common

/** The exit panel has finished closing and accepts back presses again. */
class ExitPanelResetRunnable(private val controller: MenuController) : Runnable {
    override fun run() {
        controller.exitPanelAnimating = false
    }
}
