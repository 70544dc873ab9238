/*
 * Shows a fixed tips screen built from FcmTipsBinding, whose back view closes the activity.
 */
package app.im

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.FcmTipsBinding

class FcmTipsActivity : AppCompatActivity() {
    private lateinit var binding: FcmTipsBinding
    private fun closeOnClick(view: View) = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit binding must be inflated before setContentView uses its root.
        binding = FcmTipsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener(::closeOnClick)
    }
}
