/*
 * Asks for a file's password and reports the user's choice through the event bus, then closes. The
 * launching intent supplies the file name for the title, a flag that shows the wrong-password hint
 * and an isZip flag. Both buttons use that flag to pick which event type to send, so a zip caller
 * and a non-zip caller each receive a different pair of event types.
 */
package ak.im.ui.activity

import im.utils.EventBusHelper
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import app.binding.InputFilePwdBinding
import app.event.ConfigFlag
import app.event.FinishActivityEvent
import app.event.PasswordChangeEvent
import app.event.PasswordEvent

class InputFilePassWordActivity : OldActivity() {
    private lateinit var binding: InputFilePwdBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = InputFilePwdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras fall back to false or null, so the hint stays invisible and the title is
        // empty unless the caller sets them.
        val wrong: Boolean = intent.getBooleanExtra("wrong", false)
        val name: String? = intent.getStringExtra("fileName")
        val fromZip: Boolean = intent.getBooleanExtra("isZip", false)
        binding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Reads the field itself rather than the editable argument, and disables the confirm
            // button whenever the field is empty, so an empty password is never sent.
            override fun afterTextChanged(editable: Editable?) {
                val s = binding.codeInput.text
                binding.nextStep.isEnabled = !(s == null || s.isEmpty())
            }
        })
        binding.titleBack.text = name
        binding.titleBack.setOnClickListener { onSkipClick(fromZip, this@InputFilePassWordActivity, it) }
        binding.nextStep.setOnClickListener { onConfirmClick(fromZip, this@InputFilePassWordActivity, it) }
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so the rest of the
        // layout does not shift when a wrong-password retry shows it.
        binding.hint.visibility = if (wrong) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Skipping sends FinishActivityEvent for a zip and ConfigFlag otherwise. No password is sent,
     * so the listener learns the user gave up rather than getting an empty string.
     */
    private fun onSkipClick(fromZip: Boolean, activity: InputFilePassWordActivity, v: View) {
        val event: Any = if (fromZip) FinishActivityEvent() else ConfigFlag()
        EventBusHelper.sendEvent(event)
        activity.finish()
    }

    /**
     * The password is sent exactly as typed, untrimmed, in PasswordEvent for a zip or
     * PasswordChangeEvent otherwise. The activity finishes right after posting, so it never waits
     * for a reply.
     */
    private fun onConfirmClick(fromZip: Boolean, activity: InputFilePassWordActivity, v: View) {
        val pwd = activity.binding.codeInput.text.toString()
        val event = if (fromZip) PasswordEvent(pwd) else PasswordChangeEvent(pwd)
        EventBusHelper.sendEvent(event)
        activity.finish()
    }


    override fun onStop() {
        super.onStop()
    }


    companion object {
        val TAG = "InviteCodeActivity"

    }

}
