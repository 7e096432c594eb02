package com.privezo.ticket.activity.fragment

import android.support.v4.app.Fragment
import android.view.View

/** support-fragment 28.0.0 has requireActivity() but no requireView(). */
fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
