// Stand-in for the Koi library's async helpers: whether an activity or a support fragment can
// still take UI work.
package com.mcxiaoke.koi.async

import android.app.Activity
import android.support.v4.app.Fragment

val Activity?.isAlive: Boolean
    get() = this != null && !isFinishing && !isDestroyed

val Fragment?.isAlive: Boolean
    get() = this != null && isAdded && !isDetached && !isRemoving && activity.isAlive
