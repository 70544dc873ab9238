/*
 * Bridges a dialog's submit click to AKTools.onSubmitButtonClick, holding the input field,
 * activity, ref, text, dialog, label and optional callback from construction and forwarding them,
 * plus the clicked view, on every click.
 */
package app.config

import ak.im.uitls.AKTools
import ak.view.AKeyDialog
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import callback.Callback
import kotlin.jvm.internal.Ref

class DialogConfirmListener(val editText: EditText,
                            val activity: Activity, val ref: Ref.ObjectRef<*>,
                            val text: String?,
                            val dialog: AKeyDialog,
                            val textView: TextView, val callback: Callback<Any?, Any?>?):
    View.OnClickListener {
    override fun onClick(v: View?) {
        AKTools.onSubmitButtonClick(
            editText,activity,ref,text,dialog,textView,callback,v
        )
    }

}
