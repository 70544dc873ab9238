/*
 * Shows a three-column grid of stamp images listed in a Base64-encoded SignatureInfos protobuf
 * passed in the launching intent, lets the user pick one, and returns its file path. onCreate
 * decodes the intent extra and builds the list on an io thread while a progress dialog shows.
 * showStamps then runs on the main thread: it preselects the first stamp and installs the adapter.
 * Row taps go through onItemClick to the adapter, which keeps at most one item marked. Confirm
 * returns the selected path under the "path" extra with RESULT_OK. Selection lives only in each
 * StampInfo's selected flag, which activity and adapter share.
 */
package ak.signature

import app.im.ColorRes2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import im.sdk.manager.GlideImageManager
import ak.im.ui.activity.SlideBaseActivity
import app.im.ui.view.RoundImageView
import im.utils.FileUtil
import app.ui.util.gone
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import app.binding.AppTitleStyle2Binding
import app.binding.StampLayoutBinding
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import res.StringIds

class StampActivity :  SlideBaseActivity() {
    private lateinit var binding: StampLayoutBinding
    private lateinit var titleBinding: AppTitleStyle2Binding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StampLayoutBinding.inflate(layoutInflater)
        titleBinding  = AppTitleStyle2Binding.bind(binding.root)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        // Decoding and parsing run here, outside the Rx chain, so their failures are not routed to
        // dismissDialogOnError.
        val metaKeyStr = intent.getStringExtra("stamp_file_key")
        val info = Akeychat.SignatureInfos.parseFrom(Base64Codec.decode(metaKeyStr))
        titleBinding.titleBackView.setOnClickListener { onCloseClick(it) }
        titleBinding.rightView.gone()
        titleBinding.titleBackView.setText(StringIds.stamp)
        // The dialog is shown before the async work, and both the success and error handlers
        // dismiss it.
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        addDisposable(Flowable.just(info).map{t -> buildStampList(t)}
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.showStamps(it)},{ this.dismissDialogOnError(it) }))

    }

    private fun onCloseClick(v: View){
        finish()
    }

    /**
     * Runs on the io scheduler. Each entry's key is resolved to a local stamp path. Entries whose
     * path fails checkPathValid are logged and dropped, so the result may be shorter than the
     * input or empty.
     */
    private fun buildStampList(stampInfo: Akeychat.SignatureInfos) : ArrayList<StampInfo>
    {
        val tmpList = ArrayList<StampInfo>()
        stampInfo.signatureInfoList.forEach {
            val stampPath = FileUtil.getStampPath(this, it.key)
            if (FileUtil.checkPathValid(stampPath)) {
                val tmpStamp = StampInfo()
                tmpStamp.path = stampPath
                tmpStamp.name = it.name
                tmpList.add(tmpStamp)
            }else{
                Log.w("StampActivity", "this key is empty:${it.key}")
            }

        }
        return tmpList
    }

    private fun showStamps(stampList: ArrayList<StampInfo>) {
        iBaseActivity.dismissPGDialog()
        // Preselecting the first item means confirm returns a path whenever the list is non-empty;
        // an empty list leaves confirm disabled.
        if (stampList.size > 0){
            stampList[0].selected = true
            binding.ensureBtn.isEnabled = true
        }else{
            binding.ensureBtn.isEnabled = false
        }
        val adapter = StampAdapter(stampList)
        // One listener serves all rows; the tapped row's StampInfo is read back from the view tag
        // set in onBindViewHolder.
        adapter.itemClickListener = View.OnClickListener{this.onItemClick(adapter, it)}
        binding.recyclerView.adapter = adapter
        binding.ensureBtn.setOnClickListener { this.onConfirmClick(adapter, it) }
    }

    private fun onItemClick(adapter: StampAdapter, v: View)
    {
        adapter.notifyItemChanged(v.tag as StampInfo)
    }

    private fun onConfirmClick(adapter: StampAdapter, v: View)
    {
        val intent = Intent()
        intent.putExtra("path", adapter.getSelectedPath())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * On error only the dialog is dismissed. No adapter or confirm handler is installed.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun dismissDialogOnError(tt: Throwable){
        iBaseActivity.dismissPGDialog()
    }

    class StampAdapter(private val stampList: ArrayList<StampInfo>): RecyclerView.Adapter<StampViewHolder>(){
        var itemClickListener: View.OnClickListener? = null
        override fun getItemCount(): Int {
            return stampList.size
        }
        /**
         * Returns the first selected item's path, or an empty string when none is selected.
         */
        fun getSelectedPath() : String{
            stampList.forEach {
                if(it.selected){
                    return it.path
                }
            }
            return ""
        }
        /**
         * Keeps a single selection. Example: row 0 is selected and row 2 is tapped. Row 0 is
         * cleared and refreshed, then row 2 is marked and refreshed. Tapping row 2 again returns
         * at row 2 with nothing changed.
         */
        fun notifyItemChanged(item: StampInfo){
            stampList.forEachIndexed { index, stampInfo ->
                if (stampInfo.selected){
                    if (stampInfo == item){
                        return
                    }else{
                        stampInfo.selected = false
                        notifyItemRangeChanged(index, 1)
                    }
                }
            }
            item.selected = true
            // StampInfo does not override equals, so indexOf finds the tapped instance by
            // reference.
            notifyItemRangeChanged(stampList.indexOf(item), 1)
        }
        override fun onBindViewHolder(holder: StampViewHolder, position: Int) {
            // The listener and tag are reapplied on every bind because row views are recycled and
            // must report their current item.
            holder.itemView.setOnClickListener  (this.itemClickListener)
            val item = stampList[position]
            // The border is drawn only when this item is the selected one.
            holder.img.setMBorderExist(item.selected)
            holder.itemView.tag = item
            holder.tv.text = item.name
            // Loads the stamp from its local path, with the loading colour shown meanwhile.
            GlideImageManager.getInstance().displayImage(item.path, ColorRes2.image_loading, holder.img)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StampViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(ResourceIds2.king_grid_stamp_item, parent, false)
            return StampViewHolder(view)
        }
    }

    class StampViewHolder(item: View): RecyclerView.ViewHolder(item){
        val img: RoundImageView = item.findViewById(ResourceIds.iv)
        val tv: TextView = item.findViewById(ResourceIds.tv)
    }

    class StampInfo{
        var path: String = ""
        var name: String = ""
        var selected = false

        companion object {
        }
    }

    companion object {
    }
}
