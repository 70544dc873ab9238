/*
 * Lists the contents of a folder or zip archive attached to a chat message, so the user can browse
 * into subfolders and nested archives, open files, and, in select mode, delete or forward the
 * chosen items. init reads the intent extras, works out the folder path and the title, and then
 * calls loadFolder. loadFolder unzips and lists items on an io thread, then builds the adapter on
 * the main thread. If the error text asks for a password, onLoadFailed opens the password screen
 * and sets awaitingPassword, and the next PasswordEvent runs loadFolder again with that password.
 * EventBus events can also close the screen or drive the unzip progress panel.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import app.im.DimenIds
import app.im.ColorRes2
import app.im.ResourceIds
import ak.im.module.ChatMessage
import ak.im.module.FolderPreviewItem
import im.sdk.manager.MessageManager
import app.im.ui.view.RecyclerViewItemDecoration
import app.im.ui.view.FolderPreviewAdapter
import im.utils.AkeyChatUtils
import im.utils.FileUtil
import im.utils.Log
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import im.utils.ImageUtil
import app.ui.util.gone
import app.ui.util.visible
import app.binding.FolderPreviewBinding
import app.event.FileProgress
import app.event.PasswordEvent
import app.event.FinishActivityEvent
import app.event.NamedItems

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * One instance shows one directory level, and opening a subfolder or nested zip starts a new
 * instance of this screen.
 */
class FolderPreviewActivity : SlideBaseActivity() {
    //这次共享的文件路径，如果是在zip压缩包中，可能要解压
    var folderPath: String? = null
    //最初始的文件路径
    var originFilePath: String? = null
    //是否只读，只读时没有删除、转发等操作
    var isOnlyRead: Boolean = false

    //是不是默认的路径，是的话要去解压缩
    var isDefaultPath: Boolean = false
    private var titleView: TextView? = null
    private var rightView: TextView? = null
    private var deleteView: TextView? = null
    private var transmitView: TextView? = null
    private var mainHead: View? = null
    private var fileOpLayout: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Looked up in MessageManager's temporary message store by the "message.im.key" extra in init,
     * and used for unzipping, listing, forwarding and matching close events.
     */
    private var message: ChatMessage? = null
    /**
     * Created only when loadFolder returns a non-empty list, so until then the select, delete and
     * forward handlers return early or do nothing.
     */
    private var adapter: FolderPreviewAdapter? = null
    private lateinit var binding: FolderPreviewBinding
    // Set while this screen has opened the password screen and waits for its PasswordEvent.
    private var awaitingPassword: Boolean = false

    /**
     * Shows the delete/forward bar and turns the right button into a cancel button, while
     * exitChooseMode puts both back; the enabled state of delete and forward is set only in
     * onItemClick.
     */
    private fun enterChooseMode() {
        adapter?.enterChooseMode()
        fileOpLayout.visible()
        rightView?.text = ResourceUtils.getString(context, StringResourceIds.file_cancel)
    }

    private fun exitChooseMode() {
        rightView?.text = ResourceUtils.getString(context, StringResourceIds.file_select)
        adapter?.exitChooseMode()
        fileOpLayout.gone()
    }

    /**
     * 转发操作
     */
    private fun onTransmitClick(v: View) {
        adapter ?: return
        val items = adapter!!.selectedItems()
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        // Builds one file message per selected item on an io thread, and folders are flagged with
        // setDirectory so they are sent as directories.
        Flowable.just(items)
                .map {
                    val chatMessages = ArrayList<ChatMessage>()
                    for (item in it) {
                        val builder =
                                MessageManager.generateDefaultFileMessageBuilder(item.filePath, ImageUtil.isImage(item.filePath))
                        builder.setDirectory(item.isFolder)
                        val message = MessageManager.generateOneFileMessage(builder)
                        message.isNeedCheckWhetherMsgExist = false
                        chatMessages.add(message)
                    }
                    chatMessages
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The waiting list is cleared before it is filled, so only this selection is
                    // forwarded.
                    MessageManager.getInstance().clearWaitingTransmitList()
                    MessageManager.getInstance().setWaitingForTransmit(it)
                    AkeyChatUtils.toRecentChatListForTransmit(iBaseActivity)
                    exitChooseMode()
                    iBaseActivity.dismissPGDialog()
                }, {
                    // On failure only the progress dialog is closed, and select mode and the
                    // selection stay as they were.
                    it.printStackTrace()
                    iBaseActivity.dismissPGDialog()
                })
    }

    /**
     * 选择操作
     */
    private fun onSelectClick(v: View) {
        adapter ?: return
        if (adapter!!.isSelectMode) {
            exitChooseMode()
        } else {
            enterChooseMode()
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * 删除操作，list中记录着选中的PreviewItem，从UI和文件上删除
     */
    private fun onDeleteClick(v: View) {
        // Only the dialog's confirm callback, onDeleteConfirmed, removes anything.
        iBaseActivity.showAlertDialog(
                ResourceUtils.getString(context, StringResourceIds.reset_operation_hint), ResourceUtils.getString(
                context,
                StringResourceIds.whether_or_not_delete_selected_file
        ),
                { onDeleteConfirmed(it) })
    }

    private fun onDeleteConfirmed(v: View) {
        iBaseActivity.dismissAlertDialog()
        // The adapter is read once so that the subscriber updates the same adapter whose items
        // were deleted.
        val folderAdapter = adapter ?: return
        val list = folderAdapter.selectedItems()
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        // Files are deleted on an io thread and the same list is passed on, so the adapter removes
        // every selected item after the loop ends; if the loop throws, the list and select mode
        // are left unchanged.
        Flowable.just(list).map {
            it.forEach { fileItem ->
                FileUtil.deleteFile(fileItem.filePath)
            }
            it
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    folderAdapter.removeSelectedItems(it)
                    exitChooseMode()
                    iBaseActivity.dismissPGDialog()
                }, {
                    iBaseActivity.dismissPGDialog()
                })
    }

    /**
     * 初始化zip压缩包。
     * io线程：解压缩，获取文件列表。
     * 主线程：展示UI。
     * 需要注意当文件类型为压缩包的时，可能要解压缩得到解压后文件的绝对路径
     *
     * @param pwd 解压缩的密码
     *
     */
    private fun loadFolder(pwd: String) {
        // The message is read once here, so both map steps and the adapter use the same instance.
        val msg = message
        iBaseActivity.showPGDialog(StringResourceIds.please_wait)
        // Carries the zip unzip result from the first map step to the second; -1 means no zip
        // unzip was tried, and only a result of 0 switches folderPath to the unzip folder.
        val unzipFolderArchive = Ref.IntRef()
        unzipFolderArchive.element = -1
        Flowable.just(msg)
                .map {
                    Log.i(
                            "FolderPreviewActivity",
                            "check folder path $folderPath, result ${FileUtil.checkPathValid(folderPath)}, is default $isDefaultPath, file path $originFilePath, result ${FileUtil.checkPathValid(
                                    originFilePath
                            )}"
                    )
                    // Picks one of three cases: a path ending in ".zip" unzips the archive at
                    // originFilePath with pwd; a default path whose folder is not valid yet unzips
                    // the message attachment without a password; any other path needs no
                    // unzipping.
                    if (folderPath!!.endsWith(".zip")) {
                        unzipFolderArchive.element = AkeyChatUtils.unzipFolderArchive(msg, originFilePath, pwd)
                    } else if (!FileUtil.checkPathValid(folderPath) && isDefaultPath) {
                        AkeyChatUtils.unzipFolderArchive(msg)
                    }
                    msg
                }.map {
                    // A default path lists the message's own unzip folder; otherwise the current
                    // folderPath is listed, and this field is changed here on the io thread.
                    if (isDefaultPath) {
                        AkeyChatUtils.listFolderItem(it)
                    } else {
                        if (unzipFolderArchive.element == 0) {
                            folderPath = AkeyChatUtils.getUnzipFolderPath(msg, originFilePath)
                        }
                        AkeyChatUtils.listFolderItem(folderPath, it)
                    }
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            iBaseActivity.dismissPGDialog()
                            // An empty result shows the empty view and hides the list, and no
                            // adapter is created.
                            if (it.size == 0) {
                                findViewById<View>(ResourceIds.ll_empty).visible()
                                recyclerView?.let { view -> view.gone() }
                            } else {
                                findViewById<View>(ResourceIds.ll_empty).gone()
                                recyclerView?.apply {
                                    layoutManager = LinearLayoutManager(this@FolderPreviewActivity)
                                    // msg must not be null here, because the adapter takes a
                                    // non-null message.
                                    this@FolderPreviewActivity.adapter = FolderPreviewAdapter(this@FolderPreviewActivity, it, msg!!)
                                    adapter = this@FolderPreviewActivity.adapter
                                    // Item clicks go to onItemClick together with the message that
                                    // was loaded.
                                    this@FolderPreviewActivity.adapter?.mClickListener = View.OnClickListener {
                                        onItemClick(msg, it)
                                    }
                                    // Divider with height 1, inset by the left and right
                                    // dimensions, drawn between rows.
                                    val builder = RecyclerViewItemDecoration.Builder2.newBuilder().apply {
                                        setColor(ColorRes2.recycler_view_divider_color)
                                        setHeight(1)
                                        setMarginLeft(resources.getDimensionPixelSize(DimenIds.folder_preview_item_divider_ml))
                                        setMarginRight(resources.getDimensionPixelSize(DimenIds.folder_preview_item_divider_mr))
                                    }
                                    addItemDecoration(RecyclerViewItemDecoration(this@FolderPreviewActivity, builder.build()))
                                }
                            }
                        },
                        {
                            // Every error goes to onLoadFailed, which decides whether to ask for a
                            // password.
                            onLoadFailed(it)
                        }
                )
    }

    private fun onItemClick(msg: ChatMessage, view: View) {
        // Only views tagged with a FolderPreviewItem are handled.
        val item = view.tag ?: return
        if (item !is FolderPreviewItem) {
            return
        }
        //判断是不是选择操作
        val selectMode = adapter?.isSelectMode ?: return
        // In select mode a click toggles the item and enables delete and forward only while at
        // least one item is selected.
        if (selectMode) {
            item.isSelect = !item.isSelect
            adapter!!.notifyItemChanged(item)
            deleteView?.isEnabled = adapter!!.selectedCount > 0
            transmitView?.isEnabled = adapter!!.selectedCount > 0
        } else {  //操作item
            // The current breadcrumb text, or "" when it is empty, is passed to the next screen.
            val pressPath = binding.filePathTitle.text?.let { if (it.isNotEmpty()) (binding.filePathTitle.text.toString()) else {"" } }?: ""
            if (item.isFolder) {   //跳转文件夹目录
                // A subfolder opens with its own path and an empty origin path, so the new screen
                // is not default and just lists that path.
                AkeyChatUtils.startFolderPreviewActivity(
                        iBaseActivity,
                        msg.uniqueId,
                        item.filePath,
                        "",
                        pressPath,
                        isOnlyRead
                )
            } else if (item.filePath.endsWith(".zip")) {
                // The message is put in the temporary store, so the new screen's init can find it
                // by its id.
                MessageManager.addOneMsgIntoTmp(message)
                val fName = File(item.filePath).name
                // For example, an item "a.zip" gets the path "<unzip folder>/a.zip", which ends
                // with ".zip", so the new screen's loadFolder unzips item.filePath, passed as its
                // origin path.
                val path = AkeyChatUtils.getUnzipFolderPath(message) + File.separator + fName
                AkeyChatUtils.startFolderPreviewActivity(
                        iBaseActivity,
                        message?.uniqueId,
                        path,
                        item.filePath,
                        pressPath,
                        isOnlyRead
                )
            } else {  //打开文件
                // Any other file is opened with the message as context.
                AkeyChatUtils.openFileUnfied(this, item.filePath, message)
            }
        }
    }

    private fun onLoadFailed(e: Throwable?) {
        val message = e?.message
        // Only a non-empty error message can lead to a password prompt, and for any other error
        // the dialog is just closed and nothing is listed.
        if (message != null && message.isNotEmpty()) {
            Log.i("FolderPreviewActivity", "error message is $message")
            val fileName = titleView?.text?.let { if(it.isNotEmpty()) titleView?.text.toString() else "" } ?: ""
            val intent = Intent(this, InputFilePassWordActivity::class.java)
            intent.putExtra("isZip", true)
            // "Wrong Password" opens the prompt with the wrong flag set, "need password" opens it
            // without the flag, and any other text opens nothing.
            if (message.contains("Wrong Password")) {
                intent.putExtra("wrong", true)
                intent.putExtra("fileName", fileName)
                // Set before the prompt starts, so only the screen that asked acts on the
                // PasswordEvent that comes back.
                awaitingPassword = true
                startActivity(intent)
            } else if (message.contains("need password")) {
                intent.putExtra("fileName", fileName)
                awaitingPassword = true
                startActivity(intent)
            }
        }
        iBaseActivity.dismissPGDialog()
    }

    private fun init() {
        // The unzip progress panel stays hidden until a matching FileProgress event arrives.
        binding.zipLayout.gone()
        titleView = findViewById(ResourceIds.tv_title_back)
        rightView = findViewById(ResourceIds.tv_right)
        deleteView = findViewById<TextView>(ResourceIds.tv_1).apply {
            setOnClickListener {
                onDeleteClick(it)
            }
        }
        transmitView = findViewById<TextView>(ResourceIds.tv_2).apply {
            setOnClickListener {
                onTransmitClick(it)
            }
        }
        fileOpLayout = findViewById(ResourceIds.ll_file_op)
        // Read-only mode hides the select button, so select mode and delete/forward cannot be
        // reached.
        isOnlyRead = intent.getBooleanExtra("only_read", false)
        rightView?.apply {
            text = ResourceUtils.getString(context, StringResourceIds.file_select)
            setOnClickListener {
                onSelectClick(it)
            }
        }
        if (isOnlyRead) {
            rightView.gone()
        } else {
            rightView.visible()
        }
        mainHead = findViewById(ResourceIds.main_head)
        titleView!!.setOnClickListener {
            onBackClick(it)
        }
        recyclerView = findViewById(ResourceIds.rv)
        val tmpMsg = MessageManager.getTmpMsg(intent.getStringExtra("message.im.key"))
        message = tmpMsg
        folderPath = intent.getStringExtra("folder_key")
        originFilePath = intent.getStringExtra("attachment.file.path.key")
        // With no origin extra, or an empty one, the message attachment's source URI is used.
        if (originFilePath == null || originFilePath!!.isEmpty()) {
            originFilePath = message?.attachment?.srcUri
        }

        // The path is default when the "folder_key" extra is missing or empty.
        isDefaultPath = !(folderPath != null && folderPath!!.isNotEmpty())

        if (isDefaultPath) {
            folderPath = AkeyChatUtils.getUnzipFolderPath(tmpMsg)
            titleView?.apply {
                // The title is the attachment name without its last extension, for example
                // "docs.zip" becomes "docs"; index > 0 keeps a name like ".zip" whole. A null name
                // throws here, and onCreate's catch then finishes the screen.
                var fileName = FileUtil.getFileName(tmpMsg.attachment?.srcUri)!!
                val index = fileName.lastIndexOf(".")
                if(index > 0) {
                    fileName = fileName.substring(0, index)
                }
                text = fileName
            }
        } else {
            titleView?.apply {
                text = FileUtil.getFileName(folderPath)
            }
        }
        // Builds the breadcrumb as parent path plus " > " plus the title, for example "A" and "B"
        // give "A > B", or just "B" when there is no parent.
        var t = "${if(!intent.getStringExtra("folder_file_path").isNullOrEmpty()) intent.getStringExtra("folder_file_path")+" > " else ""}${titleView?.text}"
        // 以vft开头时去掉第一个下划线及之前的部分
        if(t.startsWith("vft") && t.contains('_')) {
            val str = "_"
            t = t.substring(t.indexOf(str)+1)
        }
        Log.i("FolderPreviewActivity", "press file path is $t")
        binding.filePathTitle.apply {
            setText(t)
            // The cursor is moved to the end so the deepest part of a long path stays in view.
            setSelection(t.length)
        }

        // The first load tries an empty password, and a password prompt follows only if loading
        // fails.
        loadFolder("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // requestWindowFeature has to be called before any content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            binding = FolderPreviewBinding.inflate(layoutInflater)
            setContentView(binding.root)
            init()
            // Registers only after init succeeds, and any exception during setup finishes the
            // screen.
            EventBusHelper.register(this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NamedItems) {
        // Closes this screen when the event's array contains this message's id, and entries that
        // cannot be read are logged and skipped.
        val msg = message ?: return
        val array = event.items ?: run {
            Log.w("FolderPreviewActivity", "array is empty")
            return
        }
        for (i in 0 until array.length()) {
            try {
                val msgId = array.getString(i)
                if (msg.uniqueId == msgId) {
                    finish()
                    return
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    companion object {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : FinishActivityEvent) {
        // Any FinishActivityEvent closes this screen, whatever it carries.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PasswordEvent) {
        // Ignores password events unless this screen asked for one, and clears the flag so a
        // second event does not reload.
        if (!awaitingPassword) return
        awaitingPassword = false
        loadFolder(event.pwd)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FileProgress) {
        val fileName = titleView?.text
        // Progress is matched to this screen by comparing the event name with the title text.
        if (event.name == fileName) {
            iBaseActivity.dismissPGDialog()
            val progress = event.progress
            Log.i("FolderPreviewActivity", "unZip precent is $progress")
            // Progress 0–99 shows the panel and updates the bar, and the name and size are filled
            // in only once; 100 or more hides the panel, and a negative value hides it as a
            // failure.
            if(progress >= 0) {
                if(binding.zipLayout.visibility != View.VISIBLE) {
                    binding.zipLayout.visible()
                }
                if(binding.fileName.text.isNullOrEmpty()) {
                    binding.fileName.text = fileName
                    binding.fileSize.text = event.size
                }
                binding.progress.progress = progress
                if(progress >= 100) {
                    binding.zipLayout.gone()
                    Log.i("FolderPreviewActivity", "unZip finished")
                }
            } else {
                binding.zipLayout.gone()
                Log.i("FolderPreviewActivity", "unZip failed")
            }
        }
    }
}
