/*
 * Forwards a batch of contents (chat messages, shared files, article intents or bare URIs) to one
 * or more receivers and reports progress through a ForwardStateListener. prepare runs first: it
 * finds file messages whose attachments must be fetched locally, then asks the delegate, starts
 * download, or goes straight to transmit; download calls transmit once every file has arrived.
 * transmit drops sensitive contents, seeds the resume table, and sends. When waiting is needed, it
 * sends to the first receiver(s), blocks until remindOneMsgFinish has reported each awaited file
 * id, then re-forwards the stored results to the remaining receivers. finishMap is shared resume
 * state, and waitMsgIdList doubles as the lock for the wait sets.
 */
package app.forward

import ak.application.AKApplication
import app.im.AppContextHolder
import app.im.StringResourceIds
import app.callback.FileTransferListener
import app.config.AppConfig
import app.event.ChatMessageEvent
import app.event.ToastEvent
import ak.im.module.Attachment
import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.uitls.newtransform.AKCForwardModel
import ak.im.uitls.newtransform.NewTransformData.AKCForwardContentType
import ak.im.uitls.newtransform.NewTransformData.ForwardFailed
import im.sdk.manager.AppConfigManager
import im.sdk.manager.DownloadFileManager
import im.sdk.manager.GroupManager
import im.sdk.manager.MessageManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

import org.greenrobot.eventbus.EventBus

/**
 * forward supplies the contents, delegate receives every state callback, and currentHash keys this
 * forwarding task in the resume tables.
 */
class ForwardHandler(var forward: AKCForwardModel, var delegate: ForwardStateListener, var currentHash: String) {
    /**
     * Table layout is hash -> receiver name -> original unique id -> [new id, isNew as
     * "true"/"false"], plus an "index" key holding the receiver's position; addFinishedMap writes
     * here and saves the whole map as JSON.
     */
    val finishMap= MessageManager.getInstance().currentTransformTable
    /**
     * Passed unchanged to generalMsgForward for every message this handler sends.
     */
    var isChooseMore = true
    /**
     * Counts successful downloads; prepare resets it to 0, and transmit starts when it equals
     * needDownLoadMsg.size.
     */
    val downLoadFinishSize = AtomicInteger()
    /**
     * Filled by prepare with file messages whose source file is missing; download and
     * cancelDownLoad work from it.
     */
    val needDownLoadMsg = ArrayList<ChatMessage>()
    /**
     * Ids of forwarded file messages transmit must wait on; it is also the lock for itself and
     * finishedBeforeWaitIds.
     */
    val waitMsgIdList = ArrayList<String>()
    /**
     * Completions that arrived before addWaitId registered the id, so a fast finish does not leave
     * transmit waiting for an id that will never be reported again.
     */
    private val finishedBeforeWaitIds = HashSet<String>()

    /**
     * No-op unless forward resume is enabled. Creates the hash entry or receiver entry when
     * missing or empty, writing the index only at creation; otherwise just overwrites the entry
     * for old. Example: on an empty map, ("bob","n1","o1",2,"h") yields h -> bob ->
     * {o1:["n1","false"], index:["2","false"]}; a later call ("bob","n2","o1",5,"h") changes o1 to
     * ["n2","false"] and leaves index at "2".
     */
    fun addFinishedMap(name:String,id:String,old:String,i:Int,hashcode:String, isNew:Boolean=false) {
        if (!AppConfig.forwardResume()) return
        if (finishMap[hashcode]?.isNotEmpty() == true) {
            if (finishMap[hashcode]?.get(name)?.isNotEmpty() == true) {
                if (id.isEmpty()) {
                    finishMap[hashcode]?.get(name)?.put(old, arrayOf("", "$isNew"))
                } else {
                    finishMap[hashcode]?.get(name)?.put(old, arrayOf(id, "$isNew"))
                }
            } else {
                Log.debug("AKCForwardHandler","$hashcode lwxt addFinishedMap name $name,old $old,index $i")
                finishMap[hashcode]?.put(name, hashMapOf(
                    old to arrayOf(id, "$isNew"),
                    "index" to arrayOf("$i", "$isNew")
                ))
            }
        } else {
            Log.debug("AKCForwardHandler","$hashcode lwxt addFinishedMap name $name,old $old,index $i")
            finishMap[hashcode] = hashMapOf(name to hashMapOf(
                old to arrayOf(id, "$isNew"),
                "index" to arrayOf("$i", "$isNew")
            ))
        }
        // Every call serialises and saves the entire table, including other hashes and receivers,
        // not just the entry changed.
        MessageManager.getInstance().saveTransformTable(JSON.toJSONString(finishMap))
    }
    /**
     * Stops by uniqueId each download collected by the most recent prepare.
     */
    fun cancelDownLoad(){
        needDownLoadMsg.forEach {
            DownloadFileManager.getInstance().stopDownloadingFile(it.uniqueId)
        }
    }
    fun clearMap(){
        MessageManager.getInstance().clearOldTransFormMsgs()
    }
    /**
     * Returns a code with an id. 1 means MessageManager reports this content already forwarded to
     * name under currentHash, with the stored new id. 2 means not yet forwarded, and the returned
     * string is later passed to forwardByForwardContent as replaceId. 3 means no check was made
     * (isNeedCheck false, non-ChatMessage content, empty uniqueId, or any exception), with an
     * empty id. Callers send on 2 or 3.
     */
    fun checkRecoverTask(content: ForwardData,name:String,isNeedCheck:Boolean):Pair<Int,String>{
        try {
            if (isNeedCheck) {
                val oldMsg = content.origincontent
                if (oldMsg is ChatMessage && !TextUtils.isEmpty(oldMsg.uniqueId)) {
                    val checkHadTransform = MessageManager.getInstance()
                        .checkHadTransform(
                            currentHash,
                            name,
                            oldMsg.uniqueId
                        )
                    if (checkHadTransform.first) {
                        return Pair(1, checkHadTransform.second)
                    }else{
                        return Pair(2,checkHadTransform.second)
                    }
                }
            }
        }catch (e:Throwable){
            Log.debug("AKCForwardHandler","lwxt checkRecoverTask failed e "+ e.stackTraceToString())
        }
        return Pair(3,"")

    }
    /**
     * Hands the whole list to DownloadFileManager in one call, tied to the current top activity;
     * progress and file-name callbacks do nothing.
     */
    fun download(needDownLoadMsg:List<ChatMessage>, peer: Array<String>, recover:Boolean){
        DownloadFileManager.getInstance().addDownloadFilesRunnable(needDownLoadMsg, AKApplication.getTopActivity(), object : FileTransferListener {
            override fun onRecvProgress(
                progress: Long,
                totalSize: Long,
                uid: String
            ): Boolean {
                return false
            }
            override fun receiveFileName(fileName: String) {
            }
            // Success marks the matching message's status "download" and stores it, when it has an
            // attachment. Once the success count reaches the list size (for example the third
            // success of three), transmit runs with the same receivers and recover flag. Any
            // single failure notifies the delegate and stops all downloads, so transmit is not
            // reached from this batch.
            override fun onRecvResult(isSuccess: Boolean, uid: String, des: String) {
                if (isSuccess){
                    downLoadFinishSize.set(downLoadFinishSize.get()+1)
                    var downloadMsg:ChatMessage? = null
                    // Linear search by uniqueId; an empty uid matches nothing, so only the counter
                    // advances.
                    for (msg in needDownLoadMsg){
                        if (uid.isNotEmpty() && uid == msg.uniqueId){
                            downloadMsg = msg
                            break
                        }
                    }
                    downloadMsg?.run {
                        if (this.attachment != null){
                            downloadMsg.status = "download"
                            MessageManager.getInstance().updateIMMessage(downloadMsg)
                        }
                    }
                    if (needDownLoadMsg.size == downLoadFinishSize.get()){
                        transmit( peer, recover)
                    }
                }else{
                    Log.i("AKCForwardHandler","down load file failed，uniq is $uid")
                    delegate.downLoadFailed()
                    DownloadFileManager.getInstance().stopallDownloadingFile()
                }
            }
        })
    }
    /**
     * A file message needs a local copy when any of these holds: its attachment is not in the new
     * encryption format, it sits in the user's own self-chat, the first receiver is the user's own
     * name, or any receiver is "customerservice". Even then it is queued only when the
     * attachment's srcUri file is not on disk. peer must hold at least one entry, because peer[0]
     * is read.
     */
    fun prepare(peer: Array<String>,askFirst:Boolean = true,recover:Boolean=false){
        downLoadFinishSize.set(0)
        needDownLoadMsg.clear()
        // Throws if forward.contents is null; only ChatMessage contents are examined, so files
        // shared from outside never trigger a download here.
        forward.contents!!.forEach {
            val forwardContent  = it.origincontent
            if (forwardContent is ChatMessage){
                val msg = forwardContent
                val isFile = isFileMsg(msg.type)
                if (isFile){
                    val isOldMsg = !MessageManager.isNewEncMsg(msg.attachment)
                    val needDownloadByMsg = isNeedDownloadByMsg(msg)
                    val needDownloadByTo = isNeedDownloadByTo(peer[0])
                    val isService = peer.any {
                        it == "customerservice"
                    }
                    Log.i("AKCForwardHandler","$isService ,isOldMsg is $isOldMsg,needDownloadByMsg is $needDownloadByMsg,needDownloadByto is $needDownloadByTo")
                    if (isOldMsg || needDownloadByMsg || needDownloadByTo || isService){
                        val isFileExist = FileUtil.isFileExist(msg.attachment?.srcUri)
                        if (!isFileExist)
                            needDownLoadMsg.add(msg)
                    }
                }
            }
        }
        Log.i("AKCForwardHandler","needDownLoadMsg is ${needDownLoadMsg.size}")
        val canTransData = {
            Log.debug("AKCForwardHandler","lwxt transmit $recover")
            transmit( peer, recover)
        }
        // With recover true, transmit runs even when files are missing. When downloads are
        // limited, only a toast is shown and no delegate method or transmit is called.
        if (needDownLoadMsg.size > 0 && !recover){
            if (AppConfigManager.getInstance().needLimitDownload()){
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.limit_download_hint))
            }else{
                // askFirst true hands the decision to the delegate via needDownLoad; false starts
                // downloading immediately and reports downLoading.
                if (!askFirst){
                    download(needDownLoadMsg,peer,recover)
                    delegate.downLoading()
                }else{
                    delegate.needDownLoad()
                }
            }
        }else{
            canTransData()
        }

    }
    /**
     * Called with a forwarded message id when that message completes. It removes the id if
     * transmit is waiting on it, otherwise it remembers the id for addWaitId.
     */
    fun remindOneMsgFinish(id:String){
        Log.i("AKCForwardHandler","remindOneMsgFinish is $id")
        synchronized(waitMsgIdList) {
            if (waitMsgIdList.contains(id)){
                waitMsgIdList.remove(id)
            } else {
                finishedBeforeWaitIds.add(id)
            }
        }
    }

    /**
     * Example: remindOneMsgFinish("x") arriving first stores x, and a later addWaitId("x") removes
     * it without adding to the wait list, so transmit does not spin on x.
     */
    private fun addWaitId(id: String) {
        synchronized(waitMsgIdList) {
            if (!finishedBeforeWaitIds.remove(id)) waitMsgIdList.add(id)
        }
    }
    /**
     * Builds a ChatMessage from the content type: the message itself, generalMsg for export files,
     * generalArticalMsg for imports, or a new never_burn message with a srcUri attachment. It then
     * forwards that message to peer via generalMsgForward. It records new-to-original ids in both
     * tables, posts the result on the EventBus, and returns (is file type, new id); transmit waits
     * only on ids whose first value is true.
     */
    @Throws(Exception::class)
    fun forwardByForwardContent(content:ForwardData, peer:String, replaceId:String, index:Int):Pair<Boolean,String>{
        Log.i("AKCForwardHandler","forwardByForwardContent peer is $peer")
        val isService = peer == "customerservice"
        var msg:ChatMessage
        if (content.type ==  AKCForwardContentType.AKCForwardContentType_Message){
            msg = content.origincontent as ChatMessage
        }else if (content.type ==  AKCForwardContentType.AKCForwardContentType_ExportFile){
           msg = generalMsg(content.origincontent as Array<*>)
        }else if (content.type ==  AKCForwardContentType.AKCForwardContentType_ImportFile){
            msg = generalArticalMsg(content.origincontent as Array<*>)
        }else{
            val srcUri = content.origincontent as Uri
            msg = ChatMessage()
            val attachment = Attachment()
            attachment.srcUri = srcUri.path
            msg.attachment = attachment
            msg.destroy = "never_burn"
        }
        var needExreInfo = false
        if (msg.attachment != null){
            val isNew = MessageManager.isNewEncMsg(msg.attachment)
            // Any one of these forces the extra info: old-format attachment, new encrypted files
            // disabled, the user's own self-chat message, a message from another box, empty
            // msgStorage, empty fileKeyBase64, or a customer service receiver.
            needExreInfo = (!isNew || !AppConfigManager.getInstance().isUseNewEncryptFile || (msg.with == msg.from && UserManager.getInstance().userMe.jid == msg.from) || MessageManager.isFromOtherBox(msg.from) || TextUtils.isEmpty(msg.msgStorage) || TextUtils.isEmpty(msg.attachment!!.fileKeyBase64) || isService)
        }

        // A peer name matching a group wins over the user's own name and contacts; forwarding to
        // oneself always forces needExreInfo true.
        val chatter = if (GroupManager.getInstance().getGroupBySimpleName(peer) != null) {
            GroupManager.getInstance().getGroupBySimpleName(peer)
        } else if (AppConfigManager.getInstance().username == peer) {
            needExreInfo = true
            UserManager.getInstance().userMe
        } else {
            UserManager.getInstance().getContacterByUserName(peer)
        }
        if (AppConfig.forwardResume()){
            try {
                // Only messages with a positive sequence number are looked up; if the stored copy
                // is gone or has status "hide", nothing is sent and (false, "") is returned.
                if (msg.getmSeqNO() > 0) {
                    val storedMsg = MessageManager.getInstance().getOneMessageByUniqueId(msg.uniqueId)
                    if (storedMsg == null || storedMsg.status == "hide"){
                        return Pair(false,"")
                    }
                }
            }catch (e:Throwable){
                e.printStackTrace()
            }

        }
        val finalMsg = MessageManager.getInstance().generalMsgForward(msg,chatter,needExreInfo,isChooseMore,replaceId)
        val id = finalMsg.uniqueId
        // Forwarded text message ids go into MessageManager's ignoreListForCheck; other types do
        // not.
        if ("text" == finalMsg.type){
            MessageManager.getInstance().ignoreListForCheck.add(id)
        }
        addFinishedMap(peer,id,msg.uniqueId,index,currentHash)
        // Maps the new id to [currentHash, peer, original id].
        MessageManager.getInstance().addToTransformMap(id, arrayOf(currentHash, peer, msg.uniqueId))
        EventBus.getDefault().post(ChatMessageEvent(finalMsg))
        try {
            // Blocks the calling thread 200 ms per forwarded message; for example, 5 contents sent
            // to 3 receivers add at least 3 seconds.
            Thread.sleep(200)
        }catch (e:Throwable){
            e.printStackTrace()
        }
        // The file/non-file decision uses the source message type, not the type of the forwarded
        // copy.
        return if (isFileMsg(msg.type)){
            Pair(true,id)
        }else Pair(false,id)
    }
    /**
     * Only slot 2 of the array is read, as an Intent whose parcelable extra supplies the article
     * info; the message is built as a single chat from the current user's jid.
     */
    fun generalArticalMsg(obs: Array<*>):ChatMessage{
        var intent = obs[2] as Intent
        val articalInfo: IMMessage.ArticleMsgInfo? = intent.getParcelableExtra(
            "a-m-k"
        )
        val msg = MessageManager.generateOneArticleMessage(articalInfo,"single",UserManager.getInstance().userMe.jid)
        return msg
    }
    /**
     * Expects [mime type String, Uri or null, Intent]. A text mime type with no usable URI path
     * becomes a share-content message without a file. Otherwise the URI is resolved to a path and,
     * if that path is not usable, the content is copied into the global cache first. Throws when
     * the copy does not produce a valid file.
     */
    @Throws(Exception::class)
    fun generalMsg(obs: Array<*>):ChatMessage{
        val mimeType = obs[0] as String
        // A non-Uri value in slot 1 is logged and treated as null instead of failing the cast.
        val uri = if (obs[1] != null){
            try {
                obs[1] as Uri
            }catch (e:Throwable){
                e.printStackTrace()
                null
            }
        }else null
        var intent = obs[2] as Intent
        val filePath = uri?.path ?: ""
        val userMe = UserManager.getInstance().userMe
        val m: ChatMessage
        if (mimeType.contains("text") && (uri == null || TextUtils.isEmpty(filePath))) {
            m = AkeyChatUtils.generateChatMessageByShareContent(
                mimeType,
                null,
                userMe.jid,
                "single",
                intent
            )
        } else {
            val context = AppContextHolder.get()
            var path = FileUtil.getPath(context, uri)
            var isFileValid = false
            // Above API 29, a path from the MIUI gallery provider is always treated as invalid,
            // which forces the copy branch.
            if (Build.VERSION.SDK_INT > 29 && path.contains("com.miui.gallery")) {
                isFileValid = false
            } else {
                isFileValid = FileUtil.checkPathValid(path)
            }
            if (isFileValid) {
                Log.i("AKCForwardHandler", "src file exist,path is $path")
            } else {
                Log.w(
                    "AKCForwardHandler",
                    "src file does not exist so copy it form uri and send it"
                )
                val contentResolver = context.getContentResolver()
                // Reached with a null uri only for non-text content, where uri!! throws and the
                // exception propagates to the caller.
                val parcelFileDescriptor = contentResolver.openFileDescriptor(uri!!, "r")
                val fileDescriptor = parcelFileDescriptor!!.getFileDescriptor()
                val input = FileInputStream(fileDescriptor)
                try {
                    val globalCachePath = FileUtil.getGlobalCachePath()
                    // Only the last path component of the reported name is kept, so a name such as
                    // a/b/c.jpg is written as c.jpg directly inside the cache directory.
                    path = globalCachePath + lastNameSegment(FileUtil.getFileName(context, uri))
                    FileUtil.copyFile(input, path)
                } finally {
                    input.close()
                    parcelFileDescriptor.close()
                }
                isFileValid = FileUtil.checkPathValid(path)
                if (!isFileValid) {
                    throw Exception("copy file failed")
                }
            }
            m = AkeyChatUtils.generateChatMessageByShareContent(
                mimeType,
                path,
                userMe.jid,
                "single",
                intent
            )
        }

        if (isFileMsg(m.type)) m.status = "download" //针对文件类型消息 是要dowbload的
        return m
    }
    /**
     * Only video, image and file count as file messages; text, articles and every other type
     * return false.
     */
    fun isFileMsg(type:String):Boolean{
        return type == "video" || type == "image" || type == "file"
    }

    /**
     * "." and ".." are rejected because they name directories rather than files.
     */
    private fun lastNameSegment(name: String?): String {
        val base = File(name ?: "").name
        if (base == "." || base == "..") throw Exception("invalid file name")
        return base
    }

    /**
     * True only when the current user is both sender and conversation partner, that is, a message
     * in their own self-chat.
     */
    fun isFromMiyun(msg: ChatMessage):Boolean{
        val user = UserManager.getInstance().userMe
        return user.jid == msg.from && user.jid == msg.with
    }

    fun isNeedDownloadByMsg(msg: ChatMessage):Boolean{
        val isMiyun = isFromMiyun(msg)
        Log.i("AKCForwardHandler","isMiyun is $isMiyun")
        return isMiyun
    }
    /**
     * Compares the receiver with the user's name, not the username that forwardByForwardContent
     * uses.
     */
    fun isNeedDownloadByTo(to:String):Boolean{
        return  UserManager.getInstance().userMe.name == to
    }
    /**
     * Builds the message the same way forwardByForwardContent does, then returns
     * AppConfigManager's sensitive-content verdict; transmit drops contents for which this is
     * true. For export files this runs generalMsg, including any cache copy, and sending runs it
     * again.
     */
    @Throws(Exception::class)
    fun generalMsByForwardContent(content:ForwardData):Boolean{
        val msg:IMMessage
        if (content.type ==  AKCForwardContentType.AKCForwardContentType_Message){
            msg = content.origincontent as ChatMessage
        }else if (content.type ==  AKCForwardContentType.AKCForwardContentType_ExportFile){
            msg = generalMsg(content.origincontent as Array<*>)
        }else if (content.type ==  AKCForwardContentType.AKCForwardContentType_ImportFile){
            msg = generalArticalMsg(content.origincontent as Array<*>)
        }else{
            val srcUri = content.origincontent as Uri
            msg = ChatMessage()
            val attachment = Attachment()
            attachment.srcUri = srcUri.path
            msg.destroy = "never_burn"
        }
        return AppConfigManager.getInstance().checkSensitive(msg)
    }

    /**
     * Reports waiting unless resuming, resets the wait sets, filters sensitive contents, seeds the
     * resume table and decides whether file ids must be awaited. It then sends and ends with
     * onSuccess, or with onFail after any throwable; clearMap runs on each exit path that reaches
     * the sending stage.
     */
    fun transmit( peer: Array<String>, isR : Boolean = false){
        try {
            if (!isR) delegate.waiting()
            synchronized(waitMsgIdList) {
                // Both sets are cleared under the same lock, so ids from an earlier run cannot
                // satisfy or block this one.
                waitMsgIdList.clear()
                finishedBeforeWaitIds.clear()
            }
            val configManager = AppConfigManager.getInstance()
            val ist = configManager.isUseNewEncryptFile
            Log.i("AKCForwardHandler","isUseNewEncryptFile is $ist")
            try {
                var needGone = false
                // Iterating a copy lets entries be removed from forward.contents inside the loop.
                val forForch = ArrayList<ForwardData>()
                forForch.addAll(forward.contents!!)
                forForch.forEach {
                    if (generalMsByForwardContent(it)){
                        forward.contents!!.remove(it)
                        needGone = true
                    }
                }
                // If every content was sensitive (for example, 2 contents both flagged), the user
                // is told and the forward fails. If only some were, a different toast is shown and
                // the rest are sent. An exception here is only printed, and sending continues with
                // whatever remains.
                if (needGone && forward.contents != null && forward.contents!!.size == 0 ) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.lng_sensitive_text_fobid_send_info)))
                    delegate.onFail(ForwardFailed.ForwardFailed_FileErr)
                    return
                }
                if (needGone) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.lng_sensitive_text_some_fobid_send_info)))
                }
            }catch (e:Throwable){
                e.printStackTrace()
            }

            try {
                Log.debug("AKCForwardHandler","lwxttt table map is " + MessageManager.getInstance().transFormTable.toJSONString())
                Log.debug("AKCForwardHandler","lwxttt before map is " + JSON.toJSONString(finishMap))
            }catch (e:Exception){
            }

            try {
                // For each receiver index i and each ChatMessage content, writes an entry keyed by
                // its uniqueId. A fresh run writes an empty new id with isNew false. A resume
                // copies [new id, isNew] from the saved table at currentHash -> receiver -> uid,
                // and falls back to empty/false if any level is missing.
                if (AppConfig.forwardResume()){
                    for (i in 0 until peer.size){
                        val to = peer[i]
                        forward.contents!!.forEach {
                            val forwardContent = it.origincontent
                            if (forwardContent is ChatMessage){
                                val uid = forwardContent.uniqueId
                                val newId = if (isR) {
                                    try {
                                        (((MessageManager.getInstance().transFormTable[currentHash] as JSONObject)[to] as JSONObject)[uid] as JSONArray).getString(0)
                                    }catch (e:Throwable){
                                        ""
                                    }
                                } else ""

                                var isNew = false
                                try {
                                    if (isR) isNew = (((MessageManager.getInstance().transFormTable[currentHash] as JSONObject)[to] as JSONObject)[uid] as JSONArray).getString(1).toBoolean()
                                }catch (e:Throwable){}

                                Log.debug("AKCForwardHandler","lwxt addFinishedMap start new id $newId")
                                addFinishedMap(to, newId, uid, i, currentHash, isNew)
                            }
                        }
                    }
                }
            }catch (e:Throwable){
                Log.debug("AKCForwardHandler","lwxt addFinishedMap failed e${e.message}")
            }
            Log.debug("AKCForwardHandler","lwxttt after map is " + JSON.toJSONString(finishMap))
            // Waiting is considered only with new encrypted files on and at least two receivers.
            // It then needs one content that is either an export file or a file message that sits
            // in the self-chat or has an old-format attachment. Example: two receivers plus one
            // old-format image means wait.
            var needWait = ist && peer.size > 1
            Log.i("AKCForwardHandler","needwait is $needWait")
            if (needWait){
                needWait = false
                loop@ for (content in forward.contents!!){
                    val forwardContent  = content.origincontent
                    if (forwardContent is ChatMessage){
                        val msg = forwardContent
                        // Here isNew only means the message has an attachment.
                        val isNew = msg.attachment != null
                        val isOldEncMsg = !MessageManager.isNewEncMsg(msg.attachment)
                        val isMiyun = isFromMiyun(msg)
                        val isFile = isFileMsg(msg.type)
                        Log.i("AKCForwardHandler","a is $isNew,b is $isOldEncMsg,fr is $isMiyun")
                        if (isFile && (isNew && isOldEncMsg || isMiyun))
                        {
                            needWait = true
                            break@loop
                        }
                    }else if (content.type == AKCForwardContentType.AKCForwardContentType_ExportFile){
                        needWait = true
                        break@loop
                    }
                }
            }
            var isNeedCheck = false
            // Saved progress is trusted only on resume when the stored message count equals the
            // content count. Otherwise the old data is cleared and every content gets code 3, so
            // everything is sent again.
            if (isR && AppConfig.forwardResume()) {
                isNeedCheck = MessageManager.getInstance().oldTransFormMsgs.size == forward.contents!!.size
                Log.debug("AKCForwardHandler","lwxt needcheck:$isNeedCheck ,isR:$isR,${MessageManager.getInstance().oldTransFormMsgs.size},${forward.contents!!.size}")
            }
            if (!isNeedCheck)clearMap()
            if (needWait){
                Log.i("AKCForwardHandler","need wait")
                var allIds = mutableListOf<String>()
                val myName = configManager.username
                // receivers before this index were already served directly
                var skipCount: Int
                // When the user is the first receiver, contents go to the self-chat without
                // waiting or collecting ids. peer[1] is then served as the source receiver, and
                // two receivers in total finish here.
                if (myName == peer[0]){
                    for (index in 0 until forward.contents!!.size){
                        val pair = checkRecoverTask(forward.contents!![index],peer[0],isNeedCheck)
                        if (pair.first == 2 || pair.first == 3){
                            forwardByForwardContent(forward.contents!![index],peer[0],pair.second,0)
                        }
                    }
                    for (index in 0 until forward.contents!!.size){
                        val content = forward.contents!![index]
                        val pair = checkRecoverTask(content,peer[1],isNeedCheck)
                        // An already forwarded content contributes its stored id, so later
                        // receivers forward from that earlier copy without resending to this
                        // receiver.
                        if (pair.first == 1) {
                            allIds.add(pair.second)
                        }
                        else if (pair.first == 2 || pair.first == 3){
                            val ids = forwardByForwardContent(content,peer[1],pair.second,1)
                            // Only file-type results are awaited; every content still adds exactly
                            // one id, so allIds stays aligned with forward.contents by index.
                            if (ids.first) addWaitId(ids.second)
                            allIds.add(ids.second)
                        }
                    }
                    if (peer.size <= 2){
                        clearMap()
                        delegate.onSuccess()
                        return
                    }
                    skipCount = 2
                }else{
                    for (index in 0 until forward.contents!!.size){
                        val content = forward.contents!![index]
                        val pair = checkRecoverTask(content,peer[0],isNeedCheck)
                        if (pair.first == 1) {
                            allIds.add(pair.second)
                        }else if (pair.first == 2 || pair.first == 3){
                            val ids = forwardByForwardContent(content,peer[0],pair.second,0)
                            if (ids.first) addWaitId(ids.second)
                            allIds.add(ids.second)
                        }
                    }
                    skipCount = 1
                }
                val needIgnore = allIds
                val begin_time = System.currentTimeMillis()
                // Clearing happens before the wait, and again after all sending completes.
                clearMap()
                // spin until remindOneMsgFinish has removed every awaited id
                while (synchronized(waitMsgIdList) { waitMsgIdList.isNotEmpty() }){
                }

                Log.i("AKCForwardHandler","cost time is ${System.currentTimeMillis() - begin_time}")
                // Each collected id is reloaded from storage and forwarded as a plain Message
                // content to every receiver from skipCount on. The resume check uses the original
                // content at the same index, because allIds follows content order.
                needIgnore.forEachIndexed { index, it ->
                    val msgById = MessageManager.getInstance().getOneMessageByUniqueId(it)
                    // A message missing from storage is skipped for all remaining receivers, with
                    // no error raised.
                    if (msgById == null) return@forEachIndexed
                    val content = ForwardData()
                    content.type = AKCForwardContentType.AKCForwardContentType_Message
                    content.origincontent = msgById
                    content.forwardcontent = msgById
                    for (receiverIndex in 0 until peer.size){
                        if (receiverIndex < skipCount) continue
                        val easemobIds = peer[receiverIndex]
                        val pair = checkRecoverTask(forward.contents!![index],easemobIds,isNeedCheck)
                        if (pair.first != 2 && pair.first != 3) continue
                        forwardByForwardContent(content,easemobIds,pair.second,receiverIndex)

                    }
                }
            }else{
                // Without waiting, every content goes to every receiver in receiver order,
                // skipping any pair the resume check reports as already done.
                Log.i("AKCForwardHandler","nowait")
                for (i in 0 until peer.size){
                    val to = peer[i]
                    forward.contents!!.forEachIndexed lp@ { _, forwardContent ->
                        val pair = checkRecoverTask(forwardContent,to,isNeedCheck)
                        if (pair.first != 2 && pair.first != 3) return@lp
                        forwardByForwardContent(forwardContent,to,pair.second,i)
                    }
                }
            }
            clearMap()
            delegate.onSuccess()
        }
        catch (e: Throwable) {
            clearMap()
            delegate.onFail(ForwardFailed.ForwardFailed_FileErr)
            Log.e("AKCForwardHandler","transmit failed,e is ${e.message}")
            e.printStackTrace()
        }
    }

    companion object
}
