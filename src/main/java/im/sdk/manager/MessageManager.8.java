package im.sdk.manager;
import app.db.DataBaseHelper;
import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.Attachment;
import ak.im.module.BroadcastAudioMessage;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastCardMessage;
import ak.im.module.BroadcastFileMessage;
import ak.im.module.BroadcastImageMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.BroadcastVideoMessage;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.PureLinkInfo;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;
import app.worker.TaskWorker;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;
import app.config.AppConfig;
import app.event.SessionEvent;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.packet.Message;

public class MessageManager {

    /**
     * Shared by all preloads and created on the first batch that reaches the queue.
     */
    private static PriorityBlockingQueue preloadQueue;

    private HashMap pureLinkInfoMap; //保存Url 对应的链接信息
    private HashMap classifyItems;
    private static Disposable flushDisposable;
    //正在拉取丢失消息的会话标记
    private static Map fetchingSessions=new ConcurrentHashMap<>();
    //每个会话最近一次触发拉取时的消息序号
    private static Map lastPullSeqNoMap=new HashMap<>();

    private JSONObject extraJson = null;

    private ConcurrentMap topicMap;//话题缓存

    private TaskWorker dbWorker;

    private Disposable disposable;
    private DataBaseHelper dbHelper = null;
    private List cachedList = null;
    private boolean flag;

    /**
     * 广播消息表的列索引缓存,首次读取时初始化
     */
    private abstract static class CursorColumnIndex{
        static boolean columnsInitialized;
        static short idColumn=-1;
        static short contentTypeColumn=-1;
        static short destroyColumn=-1;
        static short timestampColumn=-1;
        static short attachColumn=-1;
        static short targetsColumn=-1;

        /**
         * Arguments must come in the order id, content type, timestamp, destroy, attach, targets;
         * timestamp comes before destroy. The indexes are cached statically after the first
         * cursor, so every later cursor must have the same column layout.
         */
        static void initColumnIndexes(short... indexes){
            idColumn=indexes[0];
            contentTypeColumn=indexes[1];
            timestampColumn=indexes[2];
            destroyColumn=indexes[3];
            attachColumn=indexes[4];
            targetsColumn=indexes[5];
            columnsInitialized=true;
        }
    }

    public static class PreloadTask{

        public static String statusPrepared="prepared";
        public static String statusFetching="fetching";
        public static String statusFinished="finished";
        /**
         * 任务优先级,默认从100 开始下降
         */
        private volatile static int priority=100;
        public int errorCount;
        public long createdTime=0;
        public int retryCount;
        public String status;

        public Akeychat.ChatSessionInfo sessionInfo;
        /**
         * The counter is never reset in this class, so it keeps going down across batches and may
         * go below zero. Only the relative order matters to the queue.
         */
        public  static synchronized int getCurrentPriority(){
            return priority;
        }

        public  static synchronized void reducePriority(){
            priority--;
        }
    }
        /**
         * 预加载会话消息:未读较多时从已读位置开始拉取一屏,并拉取最新的一屏
         * @param info
         * @throws Exception
         */
    public static List<ChatMessage> preLoadSessionMsg(Akeychat.ChatSessionInfo info,AKSessionBean as0) throws Exception{
        // Fields come from info when it is present; as0 is read only when info is null, including
        // the chat type below.
        if (info==null&&as0==null){
            return null;
        }
        long lastSeqNo=info!=null?info.getLastMessageSeqNo():as0.getLastMessageSeqNo();
        long readSeq=info!=null?info.getLastReadSeqNo():as0.getReadServerSeq();
        int unreadCount=info!=null?info.getUnReadCount():as0.getUnread();
        int cFetchLastSeq=20;
        long pullStartSeq=-1;
        String sessionId=info!=null?info.getSessionId():as0.getSessionId();
        long differ;
        AKSessionBean as=info!=null? SessionManager.getInstance().getAKSessionBySessionId(info.getSessionId()):as0;

        // Work out the read position and the unread gap. A positive local read seq wins over a
        // smaller server value. With no read seq, the unread count stands in. Example: last 120,
        // unread 50 gives read 70 and differ 50.
        if (as!=null){

            if (as.getReadServerSeq()>0){
                readSeq=Math.max(as.getReadServerSeq(),readSeq);
                differ=lastSeqNo-readSeq;
            }else if (readSeq<=0){
                int tmpu=unreadCount>0?unreadCount:as.getUnread();
                differ=tmpu;
                readSeq=lastSeqNo-differ;

            }else {
                differ=lastSeqNo-readSeq;
            }

        }else {
            if (readSeq<=0){
                differ=unreadCount;
                if (differ>=lastSeqNo){
                    readSeq=0;
                }else if (unreadCount>0){
                    readSeq=lastSeqNo-differ;
                }else {
                    differ=20;
                    readSeq=-1;
                }
            }else {
                differ=lastSeqNo-readSeq;
            }

        }
        // A gap over 40 gets two pages of 20 that cannot overlap. Example: read 30, last 100 gives
        // 20 from 30 and 20 ending at 100. Otherwise a single newest page of max(differ, 20) is
        // used, so differ 35 gives 35 and differ 10 gives 20.
        if (differ>40){

            pullStartSeq=readSeq;
            cFetchLastSeq=-20;
        }else {
            cFetchLastSeq=-Math.max((int)differ,cFetchLastSeq);
        }

        boolean isSingleChat=info!=null?(info.getType()==Akeychat.ChatType.SingleChat):"single".equals(as0.getChatType());

        List<ChatMessage> retMosLast = null;
        List<ChatMessage> retMosFirst = null;

        if (pullStartSeq>=0){
            // The pull methods reject a start of 0, so a read position of 0 starts at 1.
            pullStartSeq=pullStartSeq==0?1:pullStartSeq;

            retMosFirst=isSingleChat?pullSingleChatMessage(sessionId, pullStartSeq, -cFetchLastSeq,"single")
                    :pullGroupChatMessage(sessionId, pullStartSeq, -cFetchLastSeq);
        }
        if (retMosFirst!=null){
            retMosLast=retMosFirst;
        }
        List<ChatMessage> retMosNewest=isSingleChat?pullSingleChatMessage(sessionId, lastSeqNo, cFetchLastSeq,"single"):pullGroupChatMessage(sessionId, lastSeqNo, cFetchLastSeq);
        if (retMosNewest!=null&&!retMosNewest.isEmpty()){
            // The newest page is appended to the list returned by the first pull, giving the
            // read-position page first and the newest page after it.
            if (retMosLast!=null){
                retMosLast.addAll(retMosNewest);
            }else {
                retMosLast=retMosNewest;
            }
        }
        Log.i("MessageManager","***with:"+sessionId+",newPullStartSeq:"+pullStartSeq+",fetchedMsg:"+(retMosLast==null?"null":""+retMosLast.size())+",pullStartSeq:"+lastSeqNo+",pageSize:"+cFetchLastSeq);

        return retMosLast;
    }

        /**
         * 根据同步结果预加载消息
         * @param response
         */
        public static void preloadMessage(Akeychat.ChangedMessageSyncResponse response){
            if (response==null){
                Log.w("MessageManager","sync response is null");
                return;
            }

            List<Akeychat.ChatSessionInfo> cslistFromResp=new ArrayList<>();
            List<Akeychat.ChatSessionInfo> addedSessions=response.getAddedSessionListList();
            List<Akeychat.ChatSessionInfo> updatedSessions=response.getUpdatedSessionListList();
            if (addedSessions!=null){
                cslistFromResp.addAll(addedSessions);
            }
            if (updatedSessions!=null){
                cslistFromResp.addAll(updatedSessions);
            }

            if (cslistFromResp.size()==0){
                Log.w("MessageManager","empty sync result do not preload session message");
                return;
            }
            // Cancel the previous subscription, so only the latest sync result drives the preload.
            // A zero-delay timer moves the work onto RxJava's computation scheduler.
            if (flushDisposable!=null&&!flushDisposable.isDisposed()){
            flushDisposable.dispose();
        }
        flushDisposable=Observable.timer(0, TimeUnit.MILLISECONDS).subscribe(aLong -> {
            Log.i("MessageManager","preload task run in thread:"+Thread.currentThread().getName());
            Iterator it=cslistFromResp.iterator();
            List<PreloadTask> plList=new ArrayList();
            List<PreloadTask> puList=new ArrayList();
            while (it.hasNext()){
                Akeychat.ChatSessionInfo csinfo=(Akeychat.ChatSessionInfo)it.next();
                long lastSeqNo=csinfo.getLastMessageSeqNo();
                String peerName=csinfo.getPeername();
                AKSessionBean as=SessionManager.getInstance().getAKSessionBySessionId(csinfo.getSessionId());
                // Skip sessions whose local fetched last seq already reaches the server's last
                // seq.
                if (as!=null&&as.getFetchedLastSeqNo()>=csinfo.getLastMessageSeqNo()){
                    continue;
                }

                PreloadTask t = new PreloadTask();
                t.status=PreloadTask.statusPrepared;
                if (as!=null){
                    // createdTime carries the fetched last seq and errorCount the unread count.
                    // retryCount is set below to the queue priority.
                    t.createdTime=as.getFetchedLastSeqNo();
                }

                t.sessionInfo=csinfo;
                t.errorCount=csinfo.getUnReadCount();
                //未读会话优先加载
                if (t.errorCount>0){
                    puList.add(t);
                }else {
                    plList.add(t);
                }
                Log.i("MessageManager","synced session info ,last-seq-no:"+lastSeqNo+",peer name:"+peerName);


            }
            /**
             * 未读会话排到最前面
             */
            if (preloadQueue==null){
                // Higher retryCount is polled first, because the comparator negates the
                // difference. The +1 keeps the initial capacity at least 1 when every session was
                // skipped. The queue is unbounded, so later batches may exceed this size.
                preloadQueue=new PriorityBlockingQueue(puList.size()+plList.size()+1,(t1,t2)->-(((PreloadTask)t1).retryCount-((PreloadTask)t2).retryCount));
            }else {
                // A new batch drops tasks from the previous batch that have not been polled yet.
                preloadQueue.clear();
            }

            if (puList.size()>0){


            Iterator it0=puList.iterator();
            while (it0.hasNext()){
                PreloadTask p=(PreloadTask) it0.next();
                // Each task takes the current priority, and the counter then drops by one. Unread
                // tasks are queued first, so they get higher values and keep their insertion
                // order.
                p.retryCount=PreloadTask.getCurrentPriority();
                PreloadTask.reducePriority();
                preloadQueue.put(p);

            }
            }else {
                Log.w("MessageManager","there is nothing unread session");
            }


            if (plList.size()>0){
                Iterator it1=plList.iterator();
                while (it1.hasNext()){
                    PreloadTask p=(PreloadTask) it1.next();
                    p.retryCount=PreloadTask.getCurrentPriority();
                    PreloadTask.reducePriority();
                    preloadQueue.put(p);

                }
            }else {
                Log.w("MessageManager","there is nothing all read session");
            }
           List fetchedMessages=null;
            int preCount=0;
            do{
                // The task stays at the head while it is processed and is removed only at the end
                // of the pass. A null peek ends the loop when the queue is empty.
                PreloadTask p=(PreloadTask)preloadQueue.peek();
                if (p==null){
                    Log.w("MessageManager","p b is null");
                    break;
                }

                Akeychat.ChatSessionInfo info=p.sessionInfo;
                p.status=PreloadTask.statusFetching;

                Akeychat.ChatType chatType=info.getType();

                if (chatType==Akeychat.ChatType.GroupChat||chatType==Akeychat.ChatType.SingleChat){
                    // The preload size limit counts only group and single chats. Channel, bot and
                    // notification sessions are always pulled with 20 from their last seq.
                    if (AppConfig.INSTANCE.preLoadSessionMsgSize()>preCount){
                        try {
                            fetchedMessages=preLoadSessionMsg(info,null);
                        } catch (Exception e) {
                            AkeyChatUtils.logException(e);
                            fetchedMessages=null;
                        }
                        preCount++;
                    }else {
                        fetchedMessages=null;
                    }

                }else if (chatType==Akeychat.ChatType.ChannelChat){
                    fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"channel");
                }else if (chatType==Akeychat.ChatType.BotChat){

                    fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"bot");
                }else if (chatType==Akeychat.ChatType.NotificationChat){
                 if ("notification_workflow".equals(info.getPeername())){
                      fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"approval_notice");
                  }else if ("notification_friendsandmucrooms".equals(info.getPeername())){
                        fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"approval_notice");
                  }else {
                        Log.w("MessageManager","other unknown NotificationChat type ignore:"+info.toString());
                  }
                }else {
                    Log.w("MessageManager","other unknown chat type ignore:"+info.toString());
                }
                p.status=PreloadTask.statusFinished;
                if (fetchedMessages==null||fetchedMessages.isEmpty()){
                    Log.w("MessageManager","fetched nothing message do not send event:"+info.getSessionId()+",size :"+preCount);
                }else {

                    Log.i("MessageManager","we preload session message count:"+fetchedMessages.size());
                    try {
                        // Only newly added sessions with unread messages get their time moved. The
                        // time comes from the earliest unread message sent by someone else.
                        if (addedSessions.contains(info)&&info.getUnReadCount()>0){
                            Iterator iterator=fetchedMessages.iterator();
                            long lastSuccessMsgTimeStamp=0;
                            //取他人发来的未读消息中最早的时间
                            while (iterator.hasNext()){
                                IMMessage m0=(ChatMessage)iterator.next();

                                if ("unread".equals(m0.getReadStatus())&&!UserManager.getInstance().getUserMe().getJID().equals(m0.getFrom())){
                                    long mtime=Long.parseLong(m0.getTimestamp());

                                    // Keep the smallest timestamp seen so far.
                                    if (lastSuccessMsgTimeStamp!=0&&lastSuccessMsgTimeStamp<mtime){
                                        continue;
                                    }
                                    lastSuccessMsgTimeStamp=mtime;
                                }
                            }
                            String combineWith="";

                            if (Akeychat.ChatType.GroupChat.equals(chatType)) {
                                combineWith=StringUtils.getGroupNameBySimpleName(info.getPeername());
                            }else if (Akeychat.ChatType.SingleChat.equals(chatType)){
                                combineWith=info.getPeername();
                                // A single-chat peer name without "@", or an empty one, is turned
                                // into a jid first.
                                if (TextUtils.isEmpty(combineWith)||!combineWith.contains("@")){
                                    combineWith=StringUtils.getJidByName(combineWith);
                                }
                            }else if (Akeychat.ChatType.ChannelChat.equals(chatType)){
                                combineWith= AkeyChatUtils.getChannelJid(info.getPeername());
                            }else if(Akeychat.ChatType.BotChat.equals(chatType)){
                                combineWith= AkeyChatUtils.getBotJid(info.getPeername());
                            }else if (Akeychat.ChatType.NotificationChat.equals(chatType)){
                                if (info.getPeername().startsWith("notification_workflow")){
                                    combineWith=ApprovalNotificationManager.ApprovalNotificationHolder.getInstance().getApprovalNotificationWith();
                                }else if (info.getPeername().startsWith("notification_friendsandmucrooms")){
                                    combineWith= NotificationManager2.NotificationHolder.getInstance().getNotificationWith();
                                }
                            }


                                Log.debug("更新",  "with "+combineWith+",time is "+lastSuccessMsgTimeStamp);
                                if (!TextUtils.isEmpty(combineWith)&&lastSuccessMsgTimeStamp>0){
                                    SessionManager.getInstance().updateSessionTimeByWith(combineWith,lastSuccessMsgTimeStamp);
                                }
                        }

                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    EventBusHelper.sendEvent(new SessionEvent(info.getSessionId()));
                }
                Log.i("MessageManager","load session message complete,state:"+p.status+",priority:"+p.retryCount+",unread:"+p.errorCount+",un do size:"+preloadQueue.size());

                preloadQueue.poll();
            }while (!preloadQueue.isEmpty());
            Log.i("MessageManager","preload task is finished");


        }, err -> {
                logPreloadError(err);

            });
    }


    /**
         * 检查消息序号与本地已拉取序号之间是否有缺失,有则延迟一分钟后拉取缺失的消息
         * @param cm 消息
         */

    @SuppressLint("CheckResult")
    public static void pullChatMessageIfNecessary(ChatMessage cm,String exclude0) {
        if (cm==null){
            Log.w("MessageManager","illegal params cancel pull,,cursor msg:"+cm);
            return;
        }
        if (cm.getmSeqNO()<1){
            Log.w("MessageManager","do not pull any message for illegal seq:"+cm.getmSeqNO());
            return;
        }
        String with=cm.getWith();

        AKSessionBean as=SessionManager.getInstance().getAKSession(with);
        if (as==null){
            Log.w("MessageManager","session info is null");
            return;
        }
        String sessionId=as.getSessionId();
        long dbLastSeqNo=as.getFetchedLastSeqNo();
        long cursorSeqNo=cm.getmSeqNO();
        // vlueKey counts the sequence numbers missing between the local fetched last and the
        // cursor. Example: fetched 10, cursor 15 gives 4 missing (11 to 14) and a pull from 11.
        // Fetched 10, cursor 11 gives 0, so nothing is pulled.
        long differ=cursorSeqNo-dbLastSeqNo;
        long vlueKey=differ-1;

        if (vlueKey<1){
            Log.w("MessageManager","do not need load more message,l-sno:"+dbLastSeqNo+",c-sno:"+cursorSeqNo);
            as.setFetchedLastSeqNo(cursorSeqNo);
            SessionManager.getInstance().updateSessionFetchedInfoAsync(as.getFetchedFirstSeqNo(),as.getFetchedLastSeqNo(),with);
            return;
        }
        Log.i("MessageManager","start pull b-o a msg,lastsn:"+dbLastSeqNo+",cursn:"+cursorSeqNo+",offset:"+vlueKey);

        List<ChatMessage> retList=new ArrayList<ChatMessage>((int)differ);
        // Single-element arrays let the lambda and the pull share values it can change, because a
        // lambda can only capture effectively final locals.
        long[] pullStartSeq=new long[1];
        long firstSeq=pullStartSeq[0]=dbLastSeqNo+1;
        // A fetched last of -1 gives a start of 0, which the pulls reject, so it starts at 1.
        if (firstSeq==0){
            pullStartSeq[0]=1;
        }
        long newFetchSize=Math.min(cursorSeqNo-pullStartSeq[0],200L);
        long[] nextPullSeq={pullStartSeq[0]};
        // The cursor is recorded before the in-flight check, so a call that returns early still
        // stores its cursor.
        lastPullSeqNoMap.put(with,cursorSeqNo);
        Boolean isSessionFetch= (Boolean) fetchingSessions.get(with);
        // While the flag is set for this session, later calls only record their cursor and return.
        if (Boolean.TRUE.equals(isSessionFetch)){
            Log.i("MessageManager","pullMessageLock is true, stop pulled msg");
            return;
        }
        fetchingSessions.put(with,Boolean.TRUE);
            // The pull starts after one minute on the io scheduler.
            Flowable
                    .just(Long.valueOf(cursorSeqNo))
                    .delay(1, TimeUnit.MINUTES)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe((l)->  pullLostMessages(with,pullStartSeq,as,exclude0,sessionId,nextPullSeq,retList,l));
        }

    public static List<ChatMessage> pullChatMessageStatus(String with, long dbLastSeqNo, long maxSeqNo) {
            return pullChatMessageStatus(with,dbLastSeqNo,maxSeqNo,false);
    }

    public static List<ChatMessage> pullGroupChatMessage(String sessionId,long pullStartSeq,long fetchCount){
        // Returns null rather than an empty list for an empty session id or a start of 0 or less,
        // so callers must check for null.
        if (TextUtils.isEmpty(sessionId)||pullStartSeq<=0){
            Log.w("MessageManager","illegal params cancel pull,group session id:"+sessionId+",seqNO:"+pullStartSeq);
            return null;
        }

        return pullGroupMessages(sessionId,pullStartSeq,fetchCount);

    }



    public static List<ChatMessage> pullSingleChatMessage(String sessionId,long pullStartSeq,long pageSize,String biztype){
        // Returns null rather than an empty list for an empty session id or a start of 0 or less,
        // so callers must check for null.
        if (TextUtils.isEmpty(sessionId)||pullStartSeq<=0){
            Log.w("MessageManager","illegal params cancel pull,session id:"+sessionId+",seqNO:"+pullStartSeq);
            return null;
        }

       return pullSingleMessages(sessionId,pullStartSeq,pageSize,biztype);

    }




    ConcurrentHashMap mainCache=new ConcurrentHashMap<String,ChatMessage>();
    HashMap chatCache=new HashMap();


    /**
     * A null topic is ignored, and the map is created on first use.
     */
    private  void cacheTopic(AKTopic t){
        if (t==null){
            return;
        }

        if (topicMap==null){
            topicMap=new ConcurrentHashMap();
        }
        topicMap.put(buildTopicKey(t),t);
    }


    /**
     * Stores the link info under key. The article's content url maps to pending message ids in
     * list. At most one message, the first one that is not already an article, gets the article
     * fields and is saved. Returns null if none qualifies.
     */
    private ChatMessage attachArticleInfo(String key,String surl,HashMap list,PureLinkInfo linkInfo) {
        pureLinkInfoMap.put(key,linkInfo);
        PureLinkInfo.Article article=linkInfo.getArticleInfo();
        // Without article info, only the message for surl is looked up.
        if (article==null){
            return getOneMessageByUniqueId(surl);
        }
        Log.w("MessageManager",article.toString());
        List<String> ids = (List<String>) list.get(article.getContent_url());
        // Iterate over a copy, because the matched id is removed from the original list inside the
        // loop.
        List<String> tids=new ArrayList<>();
        tids.addAll(ids);
        boolean success=false;
        ChatMessage ms=null;
        for (String id:tids){
            ChatMessage m=getOneMessageByUniqueId(id);
            Attachment attachment = m.getAttachment();
            if (attachment!=null){
                if (ChatMessage.isArticle(attachment)){
                    continue;
                }
            }else {
                attachment=new Attachment();
                m.setAttachment(attachment);
            }
            ids.remove(id);

            attachment.setArticleTitle(article.getTitle());
            attachment.setArticleTitleImg(article.getTitle_img_url());
            attachment.setArticleDescription(article.getDescription());
            attachment.setArticleContentUrl(article.getContent_url());
            ms=m;
            getInstance().updateIMMessage(ms);
            success=true;
            break;
        }
        if (!success){
            ms=null;
        }
        return ms;

    }


    private static ChatMessage parseGroupCommonMessage(Message packet) {
        return parseGroupTextChatMessage(packet,false);
        }
    /**
     * 按序号从服务端拉取单条消息,bref为true时同时更新本地消息
     */
    public static ChatMessage queryChatMessageFromServer(String with,long seqNO,String from,boolean bref) {
        Log.w("MessageManager","one message's e2e-head is null we need get it from server:"+seqNO);
        Akeychat.ChatSessionMessageGetResponse resp = null;
        // A missing session also throws inside this try, and the result is null.
        try {
            // Asks for exactly one message starting at seqNO.
            resp = getChatSessionResponse(SessionManager.getInstance().getAKSession(with).getSessionId(),seqNO,1L);
        } catch (Exception e) {
            Log.w("MessageManager","get response is null");
            e.printStackTrace();
            return null;
        }


        List<ChatMessage> onLineMessage=parseSessionMessages(resp,from);
        if(onLineMessage!=null){

            // Only the first parsed message is used.
            ChatMessage mp = onLineMessage.get(0);
            if(bref){
                getInstance().updateIMMessage(mp);
            }
            return mp;
        }


        return null;
    }



    private BroadcastBaseMessage assembleBroadcastMessage(Cursor cursor) {

        BroadcastBaseMessage retMo=null;
        long mLocalId;
        String mType;
        long mTimestamp;
        String mDestroy;
        String mAttachment;
        String mTargets;

        if (cursor==null){
            new Exception("cursor is null assemble chat-msg failed").printStackTrace();
            return null;
        }

        // getColumnIndex gives -1 for a missing column. That value is cast to short and cached
        // like any other index.
        if (!CursorColumnIndex.columnsInitialized){
            CursorColumnIndex.initColumnIndexes((short) cursor.getColumnIndex("_id"),
                    (short) cursor.getColumnIndex("msg_content_type"),
                    (short) cursor.getColumnIndex("timestamp"),
                    (short) cursor.getColumnIndex("destroy"),
                    (short) cursor.getColumnIndex("broadcast_attach"),
                    (short) cursor.getColumnIndex("targets"));
        }

        mLocalId=cursor.getLong(CursorColumnIndex.idColumn);
        mType=cursor.getString(CursorColumnIndex.contentTypeColumn);
        mTimestamp=cursor.getLong(CursorColumnIndex.timestampColumn);
        mDestroy=cursor.getString(CursorColumnIndex.destroyColumn);
        mAttachment=cursor.getString(CursorColumnIndex.attachColumn);
        mTargets=cursor.getString(CursorColumnIndex.targetsColumn);


        // The content type picks the subclass. Every subclass gets the same row values.
        if ("text".equals(mType)){
            retMo=new BroadcastTxtMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("image".equals(mType)){

            retMo=new BroadcastImageMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("video".equals(mType)){
            retMo=new BroadcastVideoMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("audio".equals(mType)){
            retMo=new BroadcastAudioMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("file".equals(mType)){
            retMo=new BroadcastFileMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("card".equals(mType)){
            retMo=new BroadcastCardMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }
        retMo.setId(mLocalId);
        return retMo;
    }



}
