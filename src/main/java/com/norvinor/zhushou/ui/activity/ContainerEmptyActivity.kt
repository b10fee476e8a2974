/*
 * Hosts a fragment chosen at run time. start puts the class name and an optional bundle in the
 * intent, onCreate builds and adds the fragment once, and onBackPressed lets it take Back first.
 * The fragment can close the host through onFragmentBackPressed.
 */
package com.norvinor.zhushou.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norvinor.zhushou.R
import com.norvinor.zhushou.util.ui.activity.BaseActivity
import com.norvinor.zhushou.util.ui.activity.BaseFragment

/**
 * Shows one BaseFragment, named by its class in the intent, with the bundle as its arguments.
 * Back goes to the fragment first (isNeedBackPressed).
 */
class ContainerEmptyActivity : BaseActivity(), BaseFragment.FragmentBackPressedListener {
    private var fragment: BaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container_empty)
        // After a recreation the fragment manager has already restored the fragment, so looking it
        // up first avoids adding a second copy.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as BaseFragment?
        if (fragment == null) {
            val created: BaseFragment? = BaseFragment.createFragment(
                    Class.forName(intent.getStringExtra(EXTRA_FRAGMENT_NAME)), intent.getBundleExtra(EXTRA_BUNDLE))
            // When createFragment returns null, the activity finishes instead of showing an empty
            // container.
            fragment = created ?: return finish()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, created).commit()
        }
    }

    override fun onBackPressed() {
        // When isNeedBackPressed is true, the fragment has handled Back itself and the activity
        // stays.
        if (fragment?.isNeedBackPressed == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onFragmentBackPressed() {
        finish()
    }

    companion object {
        const val EXTRA_FRAGMENT_NAME = "fragment_name"
        const val EXTRA_BUNDLE = "fragment_bundle"

        fun start(context: Context?, fragmentName: String?, bundle: Bundle?) {
            if (context == null || fragmentName == null) {
                return
            }
            val intent = Intent(context, ContainerEmptyActivity::class.java)
                    .putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            if (bundle != null) {
                intent.putExtra(EXTRA_BUNDLE, bundle)
            }
            // Starting from a context that is not an Activity, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
