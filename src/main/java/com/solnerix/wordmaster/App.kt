/*
 * Holds the single CrispyAppManager that is created together with the Application.
 */
package com.solnerix.wordmaster

import android.app.Application
import com.solnerix.crispylib.CrispyAppManager

class App : Application() {
    val crispyAppManager = CrispyAppManager()
}
