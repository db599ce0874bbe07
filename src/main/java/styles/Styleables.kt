package styles

import com.solnerix.crispylib.R

/** The attributes the crispylib views read from their layout tags. */
object Styleables {
    val customView: IntArray = R.styleable.customView
}
