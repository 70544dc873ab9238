package im.utils;

import ak.application.AKApplication;
import app.im.AnimIds;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKImageInfo;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.CountDownTextView;
import app.im.ui.view.EditableTextView;
import ak.view.AKeyDialog;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.AppConfig;
import app.display.DisplayNameHelper;
import app.event.ToastEvent;

import rx.RxObserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";

    private static JobScheduler jobScheduler;

    public static void displayTitleAfterImageClick(View mTitle, View mMainLlyt, Activity mSelf, int navBar, int bottom, int displayHeight) {
        // setFillAfter keeps the title and bottom bar at the end position of the animation.
        ViewAnimator topBarAnim = new ViewAnimator(mTitle.getContext(), AnimIds.translate_down_current).setInterpolator(new LinearInterpolator()).setFillAfter(true);
        topBarAnim.startAnimation(mTitle);

        ViewAnimator bottomAnim = new ViewAnimator(mMainLlyt.getContext(), AnimIds.translate_up_current_btn).setInterpolator(new LinearInterpolator()).setFillAfter(true);
        bottomAnim.startAnimation(mMainLlyt);

    }
    public static void doAddOrCancelSpecialAttentionOperation(ArrayList<AKeyMenuOperation> menuOperations, final User introduced, Activity mSelf, final Group mGroup){
        if(introduced==null||mGroup==null||mSelf==null||menuOperations==null) {
            Log.w(logTag, "some var is null,pls check them-do add-or cancel");
            return;
        }
        // The current user never gets an attention entry for themselves, but the dialog is still
        // shown with the operations the caller passed in.
        if(!AppConfigManager.getInstance().getUsername().equals(introduced.getName())) {
            if (mGroup.isMemberInAttentionList(introduced.getName())) {
                //取消特别关注
                String menu = ResourceUtils.getString(mSelf,  StringResourceIds.cancel_attention_list);
                // The toggle is appended to the caller's list, so that list grows by one on each
                // call.
                menuOperations.add(new AKeyMenuOperation(menu, () -> removeGroupMemberFromAttention(mGroup, introduced)));
            } else {
                String menu = ResourceUtils.getString(mSelf,  StringResourceIds.add_attention_list);
                menuOperations.add(new AKeyMenuOperation(menu, () -> addGroupMemberToAttention(mGroup, introduced)));
            }
        }
        // The item order must match menuOperations, because runMenuOperation uses `which` as an
        // index into that list.
        String [] items = new String[menuOperations.size()];
        int index = 0;
        for(AKeyMenuOperation operation:menuOperations){
            items[index] = operation.getmName();
            index++;
        }
        AutoSizeUtils2.cancelAutoSize(mSelf);
        new AlertDialog.Builder(mSelf).setItems(items,(dialog, which) -> runMenuOperation(menuOperations,dialog,which))
                .show();
    }

    public static void doTransmitArticle(IMMessage.ArticleMsgInfo articlesListItem0, String sender, Activity out, String receiver){
        String transmitPermission="";
        transmitPermission = AkeyChatUtils.checkSendMessagePermission(sender,receiver,"articles","never_burn");
        // Only the exact string "C-S-M-P" counts as permission to forward. Any other result is
        // text that is shown as a toast, and the article is not sent.
        if(!("C-S-M-P".equals(transmitPermission))){
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(transmitPermission));
            return;
        }
        ChatMessage msg = MessageManager.generateOneArticleMessage(articlesListItem0, receiver, sender);
        startChatActivity(out, sender, msg,receiver,null);
    }

    public static boolean doTransmitMessages(List<ChatMessage> messages, String fromJid, IBaseActivity toJid, String receiver) {
        // This always returns true. Refusals and download failures show up later as toasts from
        // the background step.
        doTransmitMsgs(messages,fromJid,toJid.getActivity(),receiver,null,false);
        return true;
    }
    public static void doTransmitMsg(ChatMessage msgItem, String fromJid, Activity toActivity, String receiver,boolean judgeExistence){
        ArrayList<ChatMessage> tempArray = new ArrayList<>();
        tempArray.add(msgItem);
        doTransmitMsgs(tempArray,fromJid,toActivity,receiver,judgeExistence,false);
    }
    public static void doTransmitMsgs(final List<ChatMessage> msgs, final String fromJid, final Activity toActivity, final String receiver, Boolean judgeExistence,boolean checkVault){
        Observable.just(msgs).map(new Function<List<ChatMessage>, String>() {
            @Override
            public String apply(@NonNull List<ChatMessage> chatMessages) throws Exception {
                String transmitPermission = "";
                for (ChatMessage msgItem : chatMessages) {
                    // A null judgeExistence lets each message decide by its own
                    // isNeedCheckWhetherMsgExist flag. A non-null value overrides that flag for
                    // every message in the batch.
                    boolean judgeTheExistence =judgeExistence==null?msgItem.isNeedCheckWhetherMsgExist():judgeExistence;
                    transmitPermission = AkeyChatUtils.checkSendPermissionAndChatMessageExist(fromJid, receiver, msgItem.getType(), msgItem.getDestroy(), msgItem.getUniqueId(), judgeTheExistence);
                    // The loop stops at the first message that is refused, so the whole batch is
                    // dropped and only that message's reason is shown.
                    if(!("C-S-M-P".equals(transmitPermission))){
                        return transmitPermission;
                    }
                    String msgType = msgItem.getType();
                    Attachment attachment = msgItem.getAttachment();
                    // New-encryption attachments are forwarded without fetching the source first.
                    boolean needToDownload =  !MessageManager.isNewEncMsg(attachment);

                    String from = msgItem.getFrom();
                    String to = msgItem.getWith();
                    // A message whose sender and peer are both the current user is always
                    // downloaded first, even if it uses new encryption.
                    if(from.equals(to)&&UserManager.getInstance().getUserMe().getJID().equals(from)){
                        needToDownload = true;
                    }

                    //是否需要在转发前下载源图,只有图片需要下载
                    if(attachment!=null&&"image".equals(msgType)&&needToDownload){
                        Log.i(logTag,"is need to download");
                        if (!FileUtil.downloadImageSource(msgItem)) {
                            return StringUtils.getStrByResId(StringResourceIds.download_failed);
                        }
                    }
                }
                return transmitPermission;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<String>() {
            @Override
            public void onNext(String ret) {
                if (!("C-S-M-P".equals(ret))) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ret));
                } else {
                    // Only a single message with an explicit judgeExistence opens the chat with
                    // that message. doTransmitMessages passes null, so it always takes the batch
                    // branch, even for one message. The batch branch also finishes the current
                    // activity.
                    if (msgs.size() == 1&&judgeExistence!=null) {
                        startChatActivity(toActivity, fromJid, msgs.get(0), receiver,null);
                    }else{
                        startChatActivity(toActivity,fromJid,null,receiver,null,"dHJhbnNtaXRfbXNncw==",(ArrayList<ChatMessage>) msgs);
                        toActivity.finish();
                    }
                }


            }

            @Override
            public void onError(Throwable e) {
                Log.i(logTag,"doTransmitMessages failed ,reason is "+e.getMessage());
                e.printStackTrace();
            }
        });
    }

    public static void downloadAndSaveCircleImage(String url,String orgName){
        try {
            String accessToken = AppConfigManager.getInstance().getAccessToken();
            String downloaderIconUrl = GlideImageManager.getInstance().getRealUrl(url);
            File logoFile = new File(FileUtil.getServerLogoPath(url));
            File localFile = new File(FileUtil.getGlobalCachePath() + "/temp_server");
            Bitmap bitmap;
            Integer statusCode = (Integer) DownloadUtils.downloadToFile(DownloadUtils.buildLogKey("server_icon", downloaderIconUrl),
                    downloaderIconUrl, localFile.getAbsolutePath(), null,
                    accessToken,orgName, 15000).first;
            // A missing status, any status other than 200, or a missing temp file leaves the old
            // logo untouched.
            if (statusCode == null || (statusCode != 200) || !localFile.exists()) {
                return;
            }
            bitmap = BitmapFactory.decodeFile(localFile.getPath());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            //创建和原图一样大小的图形
            Bitmap circleImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //创建画布
            Canvas canvas = new Canvas(circleImage);
            //创建画笔
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);

            //设定抗锯齿
            paint.setAntiAlias(true);
            //填充透明
            canvas.drawARGB(0, 255, 255, 255);
            //设置填充颜色
            paint.setColor(Color.WHITE);
            //绘制园型
            canvas.drawCircle(width / 2, height / 2, width / 2, paint);
            //取相交部分
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //把图片画在园形图上
            canvas.drawBitmap(bitmap, rect, rect, paint);

            FileOutputStream fos = new FileOutputStream(logoFile);
            // The result is saved as PNG because JPEG would drop the transparent corners.
            circleImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
       }catch (Exception ex){
            ex.printStackTrace();
       }
    }

    public static void downloadServerIcon(String url,String orgName) {
        downloadAndSaveCircleImage(url,orgName);
    }

    /**
     * The density is read once from the system metrics when the class loads.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    private static final Canvas canvas = new Canvas();
    public static int dp2Px(int dp){
        // For example, 16dp at density 2.75 is 44px, since 44.0 rounds to 44.
        return Math.round(dp*density);
    }

    public static void setupActionViews(IBaseActivity baseActivity,
                                        Activity activity,
                                        TextView capacityText,
                                        EditableTextView editText,
                                        View actionLeft,
                                        View actionRight,
                                        CountDownTextView secondActionRight,
                                        View actionLeftVote) {
        applyActionViews(baseActivity, activity, capacityText, editText, actionLeft, actionRight, secondActionRight, actionLeftVote);
    }

    private static Integer getPermissionResultCode(Boolean granted) {
        return checkPermissionsResult();
    }

    private static void removeFromAttentionList(Group group, User user) {
        GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group,user.getName(), "GroupInfoActivity");
    }

    private static void requestCameraCapture(IBaseActivity baseActivity, AKeyDialog dialog) {
        boolean permissionGranted = handlePermissionDenied(baseActivity,
                ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        boolean cameraAllowed = judgeThePermission(Manifest.permission.CAMERA);
        if (cameraAllowed) {
            dialog.dismiss();
            String fileName;
            // From API 23 on, the capture goes to a temp file path. Older versions use the global
            // cache directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fileName = FileUtil.genTempFilePath(".jpg");
            } else {
                fileName = FileUtil.getGlobalCachePath() + FileUtil.genCaptureImageName();
            }
            // The same path is stored as the temp picture and as the web URI before capture
            // starts, so the result handling can find the photo.
            AppConfigManager.getInstance().setTempPic(fileName);
            Log.d(logTag, "file name :" + fileName);
            File file = new File(fileName);
            AppConfigManager.getInstance().setUriForWeb(fileName);
            captureImage(baseActivity.getActivity(), file,baseActivity);
        } else if (permissionGranted) {
            baseActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(granted -> AkeyChatUtils.onCameraPermissionResult(dialog, baseActivity, granted));
        }
    }

    public static void exportCSV(Group mGroup, Akeychat.MucReviewInfo mucReviewInfo,IBaseActivity activity) {
        if(mucReviewInfo==null){
            Log.w(logTag,"info is empty");
            return;
        }
        if(mGroup==null){
            Log.w(logTag,"your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult reviewResult = mucReviewInfo.getResult();
        if (reviewResult == null) {
            Log.w(logTag,"empty result");
            AkeyChatUtils.showToast(StringResourceIds.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucReviewResult> voteMaps = reviewResult.getUserReviewResultListList();
        if(voteMaps==null||voteMaps.size()==0) {
            Log.w(logTag,"empty vote list");
            AkeyChatUtils.showToast(StringResourceIds.nothing_feedback);
            return;
        }
        String fileNameChild = null;
        StringBuilder csvBuffer=null;
        for (Akeychat.UserMucReviewResult voteItem : voteMaps) {
            if(voteItem.getMucReviewItemListCount()==0)
                continue;
            // The header is written only once a reviewer with at least one item is found. A null
            // buffer after the loop therefore means no reviewer had any scores.
            if(csvBuffer==null){
                csvBuffer = new StringBuilder();
                csvBuffer.append(ResourceUtils.getString(activity.getContext(),StringResourceIds.review_subject))
                        .append(",")
                        .append(ResourceUtils.getString(activity.getContext(),StringResourceIds.review_expert_name));
                // One header column is written per review item, in the order of the info's item
                // list. A reviewer's score columns line up only if that reviewer's item list uses
                // the same order.
                for (Akeychat.MucReviewItem groupVoteSubMap : mucReviewInfo.getMucReviewItemListList()) {
                    String subjectName = groupVoteSubMap.getName();
                    csvBuffer.append(",").append(StringUtils.getStrByResId(StringResourceIds.review_index_name_x,subjectName,groupVoteSubMap.getMaxScore()));
                }
                csvBuffer.append(",").append(ResourceUtils.getString(activity.getContext(),StringResourceIds.review_feedback))
                        .append("\r\n");
            }
            GroupUser currentMember = mGroup.getMemberByName(voteItem.getReviewer());
            // Reviewers who are no longer group members are left out of the file, but they can
            // still cause the header to be written.
            if (currentMember != null) {
                csvBuffer.append(mucReviewInfo.getSubject())
                         .append(",");
                List<Akeychat.MucReviewItem> eachSubTotalScores = voteItem.getMucReviewItemListList();
                String name = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(currentMember);
                csvBuffer.append(name);
                for (Akeychat.MucReviewItem subScore : eachSubTotalScores) {
                    csvBuffer.append(",").append(subScore.getCurrentScore());
                }
                csvBuffer.append(",")
                        .append(voteItem.getFeedback())
                        .append("\r\n");
            }
        }
        if(csvBuffer==null) {
            AkeyChatUtils.showToast(StringResourceIds.nothing_feedback);
            return;
        }

        String subject = handleFileName(mucReviewInfo.getSubject());
        // The subject is cut to its first 64 characters before it is used in the file name.
        if(subject.length()>64){
            subject= subject.substring(0,64);
        }
        fileNameChild = String.format(StringUtils.getStrByResId(StringResourceIds.review_index_x_sub),subject);
        String parentPath = FileUtil.getFilePathByWith(mGroup.getName());
        File file = new File(parentPath+fileNameChild);
        int vaultSuffix = 1;
        // If the name is taken, "-1", "-2", and so on are appended to the subject until a free
        // name is found. The first retry uses 1.
        while (file.exists()){
            fileNameChild = String.format(StringUtils.getStrByResId(StringResourceIds.review_index_x_sub),subject+"-"+vaultSuffix);
            file = new File(parentPath+fileNameChild);
            vaultSuffix++;
        }
        Log.i(logTag, "file path is " + file.getPath());
        try {
            // The plain CSV is written to a cache temp file first. It is then encrypted into the
            // vault path of the target file, and the temp file is deleted.
            File temp = File.createTempFile("vft", fileNameChild, AppContextHolder.get().getCacheDir());
            FileOutputStream os = new FileOutputStream(temp);
            // UTF-8 BOM
            os.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
            OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
            osw.write(csvBuffer.toString());
            osw.flush();
            os.close();
            osw.close();
            FileUtil.vaultManager.encryptFile(temp.getAbsolutePath(), FileUtil.vaultManager.getPath(FileUtil.getVaultPath(file.getPath())), null);
            temp.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag, "export csv file exception");
        }
        // The message points at the target path, which is where the encrypted copy was stored.
        ChatMessage fileMsg = MessageManager.getInstance().generateOneFileMessage(file.getPath(), null, null, "never_burn", "", null, false, false);
        AkeyChatUtils.prepareTransmitMsg(fileMsg,activity.getActivity());
    }

    private static void addToAttentionList(Group group, User user) {
        GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group,user.getName(), "GroupInfoActivity");
    }

    private static void postCameraRequest(IBaseActivity baseActivity, AKeyDialog dialog, View handler) {
        // The request is posted to the main handler, so it runs after the current UI event
        // finishes.
        baseActivity.getMainHandler().post(() -> requestCameraCapture(baseActivity, dialog));
    }

    public static Observable<Object> flatRecognisedQRCodeData(String scanResult) {
        return Observable.just(scanResult)
                .map(data -> parseQRCodeJson(data))
                .flatMap(json -> handleQRCodeObject(json));
    }

    public static String formatPhoneNumber(String countyCode,String mobile){
        // The U+2066 and U+2069 isolate marks keep "+code number" left to right inside
        // right-to-left text.
        String phone = "\u2066+"+countyCode+" "+mobile+"\u2069";
         return phone;
    }

    public static SpannableString formatText(String wholeText, String marked,int color,View.OnClickListener listener){
        //申明样式
        SpannableString ss = new SpannableString(wholeText);
        String temp = wholeText.toLowerCase();
        String tag = marked.toLowerCase();
        // The spans cover the first case-insensitive match of marked. Their length is marked's own
        // length.
        int startIndex = temp.indexOf(tag);
        int endIndex = startIndex+marked.length();
        ForegroundColorSpan tagColor = new ForegroundColorSpan(color);
        ss.setSpan(tagColor, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan sp = new StyleSpan(Typeface.BOLD);
        ss.setSpan(sp, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       if(listener!=null){
            ClickableSpan clickableSpan = new ClickableSpan(){
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(widget);
                }
            };
            ss.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
         return ss;
    }

    private static void onImagePermissionResult(AKeyDialog dialog, IBaseActivity baseActivity, Boolean granted) {
        // A denied result leaves the dialog open and picks nothing.
        if (granted) {
            dialog.dismiss();
            pickImage(baseActivity.getActivity());
        }
    }

    /**
     * This fills the map passed in and returns that same map. "pn" and "pt" are added only when
     * the package name is non-empty.
     */
    public static HashMap<String,String> generalAppActionMap(HashMap<String,String> dataMap,String pkgNameEncrypt, String pkgTypeCanBeShow, AppAction type, String extra, long aggregate){
        int typeInt = type.getValue();
        //包名可能为空
        if(!TextUtils.isEmpty(pkgNameEncrypt)) {
            dataMap.put("pn",pkgNameEncrypt);
            dataMap.put("pt",pkgTypeCanBeShow);
        }
        dataMap.put("t", "" + typeInt);
        JSONObject extraJson = null;
        // For these types the extra value still ends up in "tex" as raw text when it is non-empty,
        // because extraJson stays null.
        if((typeInt>=9&&typeInt<=25)
                ||(40<=typeInt&&typeInt<= 43)){
            //这些类型不附带扩展字段
            extraJson = null;
        }else if(typeInt== 26){
            extraJson = new JSONObject();
            extraJson.put("ns",extra);
            extraJson.put("ban",aggregate);
        }else if(typeInt== 50){
            extraJson = new JSONObject();
            extraJson.put("ns",extra);
            extraJson.put("c",aggregate);
        }else if(typeInt== 51){
            extraJson = new JSONObject();
            extraJson.put("ns",extra);
        }else if(typeInt== 62){
            extraJson = new JSONObject();
            // For type 62, pkgTypeCanBeShow is stored under "unsafe" and is not only used for
            // "pt".
            extraJson.put("unsafe",pkgTypeCanBeShow);
            extraJson.put("type",extra);
            Log.i(logTag,"manuel click to "+pkgTypeCanBeShow+","+extra);
        }
        if(extraJson!=null){
            dataMap.put("tex", extraJson.toJSONString());
        }else{
            if(!TextUtils.isEmpty(extra)){
                dataMap.put("tex",extra);
            }
        }
        Log.debug(logTag,"generalAppActionMap map is "+ JSON.toJSONString(dataMap));
        return dataMap;
    }
    /**
     *
     * @param imagePath 图片绝对路径
     * @return 缩略图信息，读取失败时为null
     */
    public static AKImageInfo generateAKImageThumb(String imagePath){
        String thumbPath = AkeyChatUtils.generateThumbnailPath(imagePath);
        AKImageInfo ret = null;
        if(!FileUtil.isVaultPath(thumbPath)&&AppConfig.INSTANCE.akcjpg_enable()){
            ImageUtil.compressImageNewForThumb(imagePath,thumbPath);
            if(FileUtil.checkPathValid(thumbPath)){
                Bitmap bmp = FileUtil.readBitmapFromLocalFile(imagePath);
                if(bmp!=null){
                    // Width and height come from the source image, not from the generated
                    // thumbnail.
                    ret = new AKImageInfo().setWidth(bmp.getWidth())
                            .setHeight(bmp.getHeight())
                            .setThumbnailPath(thumbPath);
                }else{
                    ret = null;
                    Log.w(logTag,"load thumbnail failed");
                }
                return ret;
            }
        }
        // This is reached when the thumbnail is a vault path, when akcjpg is disabled, or when the
        // compressed thumbnail is not valid. In all these cases a JPEG thumbnail is written
        // instead.
        Bitmap bitmap = FileUtil.readBitmapFromLocalFile(imagePath);
        if(bitmap!=null){
            ImageCompressor.saveBitmapFile(bitmap,thumbPath, Bitmap.CompressFormat.JPEG);
            ret = new AKImageInfo().setWidth(bitmap.getWidth()).setHeight(bitmap.getHeight()).setThumbnailPath(thumbPath);
        }else{
            ret = null;
            Log.w(logTag,"load thumbnail failed");
        }
        return ret;
    }

    public static AKImageInfo generateAKImageThumbNew(String imagePath){
        String thumbPath = AkeyChatUtils.generateThumbnailPath(imagePath);
        AKImageInfo ret = null;
        if(!FileUtil.isVaultPath(thumbPath)&&AppConfig.INSTANCE.akcjpg_enable()){
            // An existing non-empty thumbnail is reused and not compressed again.
            if(!FileUtil.isNonEmptyFileExists(thumbPath))
                ImageUtil.compressImageNewForThumb(imagePath,thumbPath);
            if(FileUtil.isNonEmptyFileExists(thumbPath)){
                Bitmap bmp = FileUtil.readBitmapFromLocalFile(imagePath);
                if(bmp!=null){
                    ret = new AKImageInfo().setWidth(bmp.getWidth())
                            .setHeight(bmp.getHeight())
                            .setThumbnailPath(thumbPath);
                }else{
                    ret = null;
                    Log.w(logTag,"load thumbnail failed");
                }
                return ret;
            }
        }
        // Unlike generateAKImageThumb, there is no JPEG fallback here. Vault paths, a disabled
        // akcjpg, or a failed compression all return null.
        return null;
    }

    public static ChatMessage generateAKShareMsgByIntent(String fromJid,String toJid, Intent receivedIntent){
        String dataIn = AkeyChatUtils.parseOuterActionData(receivedIntent);
        JSONObject json = JSON.parseObject(dataIn);
        // Intent data that does not parse to a JSON object gives null and no message.
        if(json==null){
            Log.w(logTag,"illegal data ignore it");
            return null;
        }
        ChatMessage msg = generateAKShareMsgByJson(fromJid, toJid, json);
        return msg;
    }
}
