package com.solnerix.crispylib

/**
 * App-wide state of the library; adsEnabled is false once the app knows it shows no ads.
 */
class CrispyAppManager {
    var adsEnabled = true
}
