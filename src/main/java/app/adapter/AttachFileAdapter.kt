/*
 * Shows a list of TransmissionBean attachments in a RecyclerView in one of two modes. In upload
 * mode, rows can be deleted and a trailing add tile may appear; in download mode, rows only open.
 * Callers pass in click listeners and presenters through setters. The listeners are attached at
 * bind time, and each row's bean is stored in the view tag so one shared listener can tell which
 * attachment was tapped. The TransmissionView methods add, remove and refresh items by changing
 * the list passed to the constructor and then notifying the RecyclerView.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attach.TransmissionView
import app.contract.AttachmentUploader
import app.contract.DownloadPresenter
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.ui.util.ViewUtils
import ak.im.module.TransmissionBean
import im.sdk.manager.GlideImageManager
import im.utils.FileUtil
import im.utils.Log

class AttachFileAdapter(private val context: Context, private val list: ArrayList<TransmissionBean>):
        RecyclerView.Adapter<AttachFileAdapter.AttachViewHolder>(), TransmissionView{
    companion object {
        private const val TAG = "AttachFiledAdapter"
    }
    private var uploadPresenter: AttachmentUploader? = null
    private var downloadPresenter: DownloadPresenter? = null
    /**
     * upload and needShowDetails are read on every count and bind, so rows already on screen keep
     * their old setup until they are bound again.
     */
    private var upload = true
    private var needShowDetails = false
    private var removeClickListener : View.OnClickListener? = null
    private var addClickListener: View.OnClickListener? = null
    private var downloadClickListener: View.OnClickListener?=null
    private var fileClickListener: View.OnClickListener? =null

    /**
     * Returns the same list instance the adapter displays, so changes made through it only show
     * after a notify call.
     */
    fun getMList():ArrayList<TransmissionBean>{
        return list
    }
    override fun getList(): List<TransmissionBean> {
        return list
    }

    /**
     * Counts attachments only, unlike getItemCount, which may add a slot for the add tile.
     */
    override fun getRealCount(): Int {
        return list.size
    }

    override fun getItemCount(): Int {
        // In upload mode, the extra slot at index list.size is the add tile: 3 items with no
        // details button give a count of 4. With the details button shown, the add tile appears
        // only while the list is empty, so 0 items count as 1 and 3 items count as 3. Download
        // mode never has the add tile.
        return if (upload) {
            if (needShowDetails) {
                if(list.size==0) list.size + 1 else list.size
            } else {
                (list.size) + 1
            }
        } else {
            list.size
        }
    }
    /**
     * @param needShow 是否需要显示查看按钮
     */
    fun setNeedShowDetails(needShow:Boolean){
        needShowDetails = needShow;
    }

    fun getNeedShowDetails(): Boolean {
        return needShowDetails
    }

    override fun isAttachInList(path: String): Boolean {
        // Matches by local path only, so an empty path is never reported as present.
        if(TextUtils.isEmpty(path)){return false}
        for(bean in list){
            if(bean.localPath == path)return true
        }
        return false
    }

    var mUploadPresenter:AttachmentUploader?
      get() = uploadPresenter
      set(value) {
      uploadPresenter = value
    }
    var mDownloadPresenter:DownloadPresenter?
      get() = downloadPresenter
      set(value) {
        downloadPresenter = value
    }

    override fun addFileClickListener(listener: View.OnClickListener){
        this.fileClickListener  = listener
    }

    fun setUpload(upload: Boolean){
        this.upload = upload
    }

    fun isUpload(): Boolean {
        return upload
    }

    override fun setDownloadClick(listener: View.OnClickListener){
        downloadClickListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: AttachFileAdapter.AttachViewHolder, position: Int) {
        // Position list.size is the add tile, and it is reached only when getItemCount added the
        // extra slot.
        if (position==list.size){
            //添加文件
            holder.iv.setImageResource(DrawableResources2.ic_workflow_attach_add)
            holder.iv.setOnClickListener(addClickListener)
            // The delete and details views are hidden, and both texts are cleared, because a
            // recycled holder may still show them from a file row.
            ViewUtils.gone(holder.delete)
            ViewUtils.gone(holder.checkDetails)
            holder.itemView.setOnClickListener(addClickListener)
            holder.tv1.text = null
            holder.tv2.text = null
        }else{
            val item = list[position]
            holder.tv1.text = item.name
            if(needShowDetails) {
                ViewUtils.visible(holder.checkDetails)
                // The bean goes into the tag so the shared listener can find which attachment the
                // tap belongs to.
                holder.checkDetails.tag = item
                if (upload) {
                    holder.checkDetails.setOnClickListener(fileClickListener)
                }else{
                    holder.checkDetails.setOnClickListener(downloadClickListener)
                }
            }else{
                ViewUtils.gone(holder.checkDetails)
            }
            if(upload) {
                ViewUtils.visible(holder.delete)
                holder.delete.setOnClickListener(removeClickListener)
                holder.delete.tag = item
                holder.itemView.setOnClickListener(fileClickListener)
                holder.itemView.tag = item
            }else{
                // Download rows drop the image's left margin by changing its layout params object
                // in place.
                val line = holder.iv.layoutParams as RelativeLayout.LayoutParams
                line.leftMargin = 0
                ViewUtils.gone(holder.delete)
                holder.itemView.setOnClickListener(downloadClickListener)
                holder.itemView.tag = item

            }
            // While a transfer runs, shows the transferred size over the total, derived from the
            // percent: fileSize 2000 at progress 50 gives 1000 over 2000, each formatted by
            // longSizeToStr.
            holder.tv2.text = if(isInProgress(item)) {
                "${FileUtil.longSizeToStr(item.fileSize * item.progress / 100)}/${FileUtil.longSizeToStr(item.fileSize)}"
            } else {
                FileUtil.longSizeToStr(item.fileSize)
            }
            // Upload rows load the local thumbnail path and download rows load the thumbKey, both
            // with a picture placeholder. When neither exists, the icon is chosen from the file
            // type derived from the name.
            if(upload && !TextUtils.isEmpty(item.thumbnailPath)) {
                GlideImageManager.getInstance().displayImage(item.thumbnailPath, DrawableResources2.icon_file_picture, holder.iv)
            }else if(!upload && !item.thumbKey.isNullOrEmpty()){
                GlideImageManager.getInstance().displayImage(item.thumbKey, DrawableResources2.icon_file_picture, holder.iv)
            }else{
                GlideImageManager.getInstance().displayResourceImage(holder.iv, FileUtil.getImageResId(FileUtil.getFileType(item.name, false)))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachViewHolder {
        val view = LayoutInflater.from(context).inflate(ResourceIds2.attach_single_item,parent,false)
        return AttachViewHolder(view)
    }

    override fun addRemoveClickListener(listener: View.OnClickListener){
        this.removeClickListener = listener
    }

    override fun addAddFileClickListener(listener: View.OnClickListener){
        this.addClickListener = listener
    }
    override fun addOneItem(bean: TransmissionBean){
        list.add(bean)
        // Refreshes every row, which also rebinds the add tile, since it has moved down one
        // position.
        notifyDataSetChanged()
    }

    override fun removeOneItem(bean: TransmissionBean){
        // Looks up by id, so a different instance with the same id is removed; an id not in the
        // list is ignored.
        val index = findIndexById(bean)
        if (index != -1) {
            list.removeAt(index)
            notifyItemRemoved(index)
        }

    }

    /**
     * Finds the first element whose id equals the bean's id and returns that element's position
     * via indexOf, or -1 when none matches.
     */
    private fun findIndexById(bean: TransmissionBean):Int{
        for(b in list){
            if(b.id == bean.id){
                return list.indexOf(b)
            }
        }
        return -1
    }
    /**
     * A row counts as running only for status 2 or 6 with progress below 100, the same two
     * statuses that updateProgress moves on.
     */
    private fun isInProgress(bean: TransmissionBean) =
            bean.status == 2 && bean.progress < 100
                    || bean.status == 6 && bean.progress < 100

    override fun updateProgress(bean: TransmissionBean){
        // Moves a finished transfer on before rebinding: status 2 becomes 3 and status 6 becomes 7
        // once progress reaches 100. After that, isInProgress returns false and the row shows only
        // the total size. The bean is changed even when it is not in the list.
        if (bean.status == 2 && bean.progress >= 100) {
            bean.status = 3
        } else if (bean.status == 6 && bean.progress >= 100) {
            bean.status = 7
        }
        // This lookup uses list equality, unlike removeOneItem, which matches by id.
        if (list.contains(bean)) {
            val index = list.indexOf(bean)
            if (index>=0) {
                notifyItemChanged(index)
            }
        } else {
            Log.w(TAG, "item doesn't exit")
        }
    }

    override fun returnUploadPresenter(): AttachmentUploader? {
        return this.uploadPresenter
    }

    /**
     * Finds the child views once per holder and gives the row a clickable background.
     */
    class AttachViewHolder constructor(itemView: View):RecyclerView.ViewHolder(itemView){
        val iv : ImageView
        val delete: ImageView
        val checkDetails: TextView
        val tv1: TextView
        val tv2: TextView
        init {
            itemView.setBackgroundResource(DrawableResources2.clickable_background)
            iv= itemView.findViewById(ResourceIds.iv)
            delete = itemView.findViewById(ResourceIds.iv_delete)
            checkDetails = itemView.findViewById(ResourceIds.checkDetailsTV)
            tv1 = itemView.findViewById(ResourceIds.tv_1)
            tv2 = itemView.findViewById(ResourceIds.tv_2)
        }
    }
}
