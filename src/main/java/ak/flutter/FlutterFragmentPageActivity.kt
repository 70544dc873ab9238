/*
 * Activity shell that creates its IBaseActivityImpl helper, makes the status bar transparent, then
 * reads a fragment name and an optional bundle from the launching intent, keeping the bundle in
 * extraBundle.
 */
package ak.flutter

import ak.im.ui.activity.IBaseActivityImpl
import ak.im.ui.activity.HasIBaseActivity
import ak.im.ui.activity.OldActivity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

/**
 * 空壳容器
 */
class FlutterFragmentPageActivity : OldActivity(), HasIBaseActivity {
    private var extraBundle: Bundle? = null

    //参数设置
    private fun init() {
        //获取fragment名称
        val flutterFragment = intent.getStringExtra(FLUTTER_FRAGMENT_EXTRA)
        //获取Bundle参数
        extraBundle = intent.getBundleExtra(FLUTTER_BUNDLE_EXTRA)
    }

    override lateinit var iBaseActivity: IBaseActivityImpl


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so iBaseActivity is initialized before any base-class
        // setup runs; reading the lateinit property earlier would throw.
        iBaseActivity = IBaseActivityImpl(this)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
        init()
    }

    companion object {
        val FLUTTER_FRAGMENT_EXTRA = "flutter_fragment_extra"
        val FLUTTER_BUNDLE_EXTRA = "flutter_bundle_extra"
    }
}
