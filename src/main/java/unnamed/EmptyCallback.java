package unnamed;

import P1.b_2;
import P1.c_2;

/**
 * Implements c_2 with an empty body, so any result passed in is dropped.
 */
public final class EmptyCallback implements c_2 {
    @Override
    public final void a(b_2 result) {}
}
