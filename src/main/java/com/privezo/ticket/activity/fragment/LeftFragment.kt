/*
 * Builds a side menu whose header shows the signed-in user's avatar and name and whose rows open
 * other screens depending on login state and the loaded user. fillData fetches the user on every
 * resume and once more three seconds after the view is created, and stores the result in the user
 * field. The recom and notify handlers read that field, so when logged in they do nothing until a
 * fetch has returned a user. Logout clears the token, opens the login screen, and for third-party
 * logins also signs out through AlibcLogin, whose callback resets the header.
 */
package com.privezo.ticket.activity.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.bumptech.glide.Glide
import com.mcxiaoke.koi.async.isAlive
import com.pawegio.kandroid.runDelayed
import com.privezo.ticket.R
import com.privezo.ticket.activity.AboutUsActivity
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.activity.DiscoverActivity
import com.privezo.ticket.activity.LoginActivity
import com.privezo.ticket.activity.MainActivity
import com.privezo.ticket.activity.MineEditActivity
import com.privezo.ticket.activity.MineEditRecommendActivity
import com.privezo.ticket.activity.MineEditTelActivity
import com.privezo.ticket.activity.MineNotifyActivity
import com.privezo.ticket.activity.MineRecomActivity
import com.privezo.ticket.activity.RebateActivity
import com.privezo.ticket.activity.WalletActivity
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Once
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity

class LeftFragment : Fragment() {
  private val once = Once()

  /**
   * Last user returned by the user request; null before any response and overwritten by each later
   * one, even with null.
   */
  private var user: User? = null

  /**
   * Skips the request entirely when not logged in, so the header keeps whatever the layout or
   * logout last set.
   */
  private fun fillData() {
    if (activity.isAlive) {
      if (!BaseActivity.isLoggedIn(requireActivity()))
        return
      val userCall = requireActivity().api().user
      userCall.execute { result ->
        if (!isDetached && !isRemoving && activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
          if (this.isAlive) {
            this.user = result.value
            // Local copy of the mutable property so the null check can smart-cast it.
            val user = user
            if (user != null) {
              if (StringUtils.isNotEmpty(user.avatar)) {
                Glide.with(requireActivity()).load(user.avatar).into(requireView().findViewById(R.id.mine_avatar) as CircleImageView)
              }
              (requireView().findViewById(R.id.username) as TextView).text = user.nickName
              // With no phone number, the label set just above is replaced, e.g. nickName "Sam"
              // and name "u123" with tel null shows "u123".
              if (user.tel == null) {
                (requireView().findViewById(R.id.username) as TextView).text = user.name
              }
            }

          }
        }
      }
    }
  }

  private fun initListener() {
    // Context is captured once when the listeners are wired, and the rebate and about rows reuse
    // it.
    val context: Context = requireActivity()
    (requireView().findViewById(R.id.rebate) as RelativeLayout).setOnClickListener {
      context.startActivity<RebateActivity>()
    }
    (requireView().findViewById(R.id.mine_avatar) as CircleImageView).setOnClickListener {
      if (!BaseActivity.isLoggedIn(requireActivity())) {
        val intentLogin = Intent(requireActivity(), LoginActivity::class.java)
        startActivity(intentLogin)
      }
    }
    (requireView().findViewById(R.id.index) as RelativeLayout).setOnClickListener { switchFragment(MainFragment()) }
    (requireView().findViewById(R.id.discover) as RelativeLayout).setOnClickListener {
      val intent = Intent(requireActivity(), DiscoverActivity::class.java)
      startActivity(intent)
    }

    (requireView().findViewById(R.id.wallet) as RelativeLayout).setOnClickListener {
      val intent = Intent(requireActivity(), WalletActivity::class.java)
      startActivity(intent)
    }
    (requireView().findViewById(R.id.recom) as RelativeLayout).setOnClickListener(View.OnClickListener {
      val intent: Intent?
      if (!BaseActivity.isLoggedIn(requireActivity())) {
        intent = Intent(requireActivity(), LoginActivity::class.java)
      } else {
        // Logged in but the user has not loaded yet: the click is ignored instead of opening a
        // screen without data.
        val user = user ?: return@OnClickListener
        // Routing: an empty tel opens phone editing; with a tel, a non-null pid opens
        // MineRecomActivity, otherwise MineEditRecommendActivity; each gets the user as the "user"
        // extra.
        if (StringUtils.isEmpty(user.tel)) {
          intent = Intent(requireActivity(), MineEditTelActivity::class.java)
        } else {
          if (user.pid != null) {
            intent = Intent(requireActivity(), MineRecomActivity::class.java)
          } else {
            intent = Intent(requireActivity(), MineEditRecommendActivity::class.java)
          }
        }
        intent.putExtra("user", user)
      }
      startActivity(intent)
    })
    (requireView().findViewById(R.id.notify) as RelativeLayout).setOnClickListener(View.OnClickListener {
      val intent: Intent?
      if (!BaseActivity.isLoggedIn(requireActivity())) {
        intent = Intent(requireActivity(), LoginActivity::class.java)
      } else {
        // Same rule as the recom row: no loaded user means the tap does nothing.
        val user = user ?: return@OnClickListener
        intent = Intent(requireActivity(), MineNotifyActivity::class.java)
        intent.putExtra("user", user)
      }
      startActivity(intent)
    })
    (requireView().findViewById(R.id.about) as RelativeLayout).setOnClickListener {
      context.startActivity<AboutUsActivity>()
    }
    (requireView().findViewById(R.id.mine_info) as RelativeLayout).setOnClickListener {
      val intent: Intent
      if (BaseActivity.isLoggedIn(requireActivity())) {
        intent = Intent(requireActivity(), MineEditActivity::class.java)
      } else {
        intent = Intent(requireActivity(), LoginActivity::class.java)
      }
      startActivity(intent)
    }
    (requireView().findViewById(R.id.logout) as TextView).setOnClickListener {
      // The token is cleared first, and the login screen opens right away without waiting for the
      // third-party logout callback.
      BaseActivity.setSharePreference(requireActivity(), "token", null)
      if ("true" == BaseActivity.getSharePreference(requireActivity(), "isThird"))
        logout()
      val intent = Intent(requireActivity(), LoginActivity::class.java)
      startActivity(intent)
    }
  }

  private fun switchFragment(fragment: Fragment) {
    // A detached fragment has no activity, so the switch is dropped; the host is cast to
    // MainActivity.
    val activity = this.activity ?: return
    (activity as MainActivity).switchContent(fragment)
  }

  fun logout() {
    AlibcLogin.getInstance().logout(object : AlibcLoginCallback {
      override fun onFailure(code: Int, msg: String) {
        // On failure the token stays cleared by the click handler; only the header is left
        // unreset.
        Toast.makeText(activity, "退出登录失败 " + "$code" + "$msg", Toast.LENGTH_SHORT)
          .show()
      }

      override fun onSuccess(type: Int) {
        Toast.makeText(activity, "退出登录成功", Toast.LENGTH_SHORT).show()
        // Clears the token again and empties userId, then puts the header back to the default
        // avatar and the not-logged-in label.
        BaseActivity.setSharePreference(requireActivity(), "token", null)
        BaseActivity.setSharePreference(requireActivity(), "userId", "")
        (requireView().findViewById(R.id.mine_avatar) as CircleImageView).setImageResource(R.drawable.default_av)
        (requireView().findViewById(R.id.username) as TextView).text = "未登录"
      }
    })
  }

  override fun onCreateView(
    inflater: LayoutInflater?, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater!!.inflate(R.layout.sliding_menu_left, container, false)
  }

  override fun onResume() {
    super.onResume()
    // Refetching on each resume lets changes made in the edit screens show when the user returns.
    fillData()
  }

  override fun onStart() {
    super.onStart()
    once.run {
    }
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initListener()
    // A second fetch three seconds after the view exists; the guards inside fillData's callback
    // cover the view being destroyed by then.
    runDelayed(3000L) {
      fillData()
    }
  }
}
