package ak.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Window
import app.binding.ConnectSuccessBinding

class BoxTalkConnectSuccessActivity : SwipeBackActivity() {
    private lateinit var binding: ConnectSuccessBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ConnectSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener {
            finish()
        }
        binding.go.setOnClickListener {
            // No isScan extra is passed, so the master check reads it as false.
            startActivity(Intent(this, BoxTalkCheckMasterActivity::class.java));
            // Finishing this screen keeps Back from returning to it.
            finish();
        }
    }
}
