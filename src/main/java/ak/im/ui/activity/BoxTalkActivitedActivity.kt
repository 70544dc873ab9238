package ak.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Window
import app.binding.BoxTalkActivatedBinding
import app.im.StringResources
import app.ui.util.gone
import app.ui.util.visible
import im.sdk.manager.AKCDiscoverManager
import im.utils.ResourceUtils
import ak.im.module.AKCDiscoverInstance

class BoxTalkActivitedActivity : SwipeBackActivity() {

    private lateinit var binding: BoxTalkActivatedBinding
    var isScan = false;

    fun initView() {
        // The screen closes if no discovery instance matches the last search key.
        val current = AKCDiscoverInstance.queryDiscoverInstanceBy(AKCDiscoverManager.getInstance().lastServerSearchKey)
            ?: run { finish(); return };
        binding.back.setOnClickListener {
            finish()
        }
        binding.boxName.setText(current.server_id);
        val target: Class<*>;

        // An online box leads to the master check. An offline box leads to network setup first.
        if (current.isBoxOnline()) {
            binding.boxOffLine.gone();
            binding.start.setText(ResourceUtils.getString(context, StringResources.boxtalk_activited_start))
            binding.currentTitle.setText(ResourceUtils.getString(context, StringResources.boxtalk_activited_title_online))
            target = BoxTalkCheckMasterActivity::class.java
        } else {
            binding.boxOffLine.visible();
            binding.start.setText(ResourceUtils.getString(context, StringResources.boxtalk_connect_start))
            binding.currentTitle.setText(ResourceUtils.getString(context, StringResources.boxtalk_activited_title_unline))
            target = BoxTalkToFindNetActivity::class.java;
        }

        // isScan from the launching intent is passed on to the next screen.
        binding.start.setOnClickListener {
            val intent = Intent(this, target)
            intent.putExtra("isScan", isScan)
            startActivity(intent)
        }
        binding.chooseOtherBox.setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxTalkActivatedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isScan = intent.getBooleanExtra("isScan", false)
    }

    /**
     * The view is rebuilt on every resume, so the online state is re-read each time the screen
     * returns.
     */
    override fun onResume() {
        super.onResume()
        initView()

    }


}
