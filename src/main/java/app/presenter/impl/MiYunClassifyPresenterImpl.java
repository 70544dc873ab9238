/*
 * Loads the message classification directories and moves chat messages into them for a tool view.
 * queryMiyunClassify runs emitClassifyItems on the IO thread; that method replaces
 * MessageManager's cached classify items with the freshly loaded list, and only then is the tool
 * view opened on the main thread. moveItemsToClassify sends the messages' sequence numbers to the
 * server and, on success, raises the cached count for the target directory. Only the
 * directory-load observer is kept, so destory can dispose it.
 */
package app.presenter.impl;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.ChatMessage;
import im.sdk.manager.MessageManager;
import ak.im.ui.activity.IBaseActivity;
import im.utils.Log;
import im.utils.ResourceUtils;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.attach.ToolView;

import app.contract.MessageClassifyPresenter;

public class MiYunClassifyPresenterImpl implements MessageClassifyPresenter {

    private ToolView view;
    private IBaseActivity activity;
    /**
     * Holds only the latest directory-load observer; each queryMiyunClassify call replaces it.
     */
    private RxObserver classifyObserver;

    /**
     * The tag argument is not stored.
     */
    public MiYunClassifyPresenterImpl(ToolView view, String tag, IBaseActivity activity){
        this.view = view;
        this.activity = activity;
    }

    /**
     * Blocking server query, called from the IO thread. If the server returns null, two fallback
     * directories are built from string resources, with ids 0 and 1, parent 0 and count 0.
     * Otherwise each server directory maps one-to-one, so an empty server list gives an empty
     * result.
     */
    private ArrayList<AsimMiYunClassifyItem> loadClassifyItems(){
        Log.i("MiYunManagerInChatActivityImpl", "start get classify from server");
        ArrayList<AsimMiYunClassifyItem> miYunClassifyItemArrayList = new ArrayList<>();
        List<Akeychat.MiyunDirectory> miyunDirectoryList = MessageManager.getInstance().queryClassifyFromServer();
        if (miyunDirectoryList == null){
            AsimMiYunClassifyItem defaultClassifyItem = new AsimMiYunClassifyItem();
            defaultClassifyItem.setDirectoryId(0L).setParentId(0L)
                    .setCount(0L).setName(ResourceUtils.getString(AppContextHolder.getResource(),
                    StringResourceIds.miyun_classify_default));
            miYunClassifyItemArrayList.add(defaultClassifyItem);
            AsimMiYunClassifyItem collectClassifyItem = new AsimMiYunClassifyItem();
            collectClassifyItem.setDirectoryId(1L).setParentId(0L)
                    .setCount(0L).setName(ResourceUtils.getString(AppContextHolder.getResource(),
                    StringResourceIds.miyun_classify_collection));
            miYunClassifyItemArrayList.add(collectClassifyItem);
        }else {
            for (Akeychat.MiyunDirectory directory : miyunDirectoryList) {
                AsimMiYunClassifyItem classifyItem = new AsimMiYunClassifyItem();
                classifyItem.setName(directory.getName());
                classifyItem.setCount(directory.getCount());
                classifyItem.setDirectoryId(directory.getDirectoryId());
                classifyItem.setParentId(directory.getParentDirectoryId());
                miYunClassifyItemArrayList.add(classifyItem);
            }
        }
        return miYunClassifyItemArrayList;
    }

    /**
     * The same list is added item by item to the cleared cache and then emitted once, followed by
     * completion.
     */
    private void emitClassifyItems(ObservableEmitter emitter){
        ArrayList<AsimMiYunClassifyItem> miYunClassifyItems = loadClassifyItems();
        // 先清除全局变量中的集合
        MessageManager.getInstance().clearClassifyItems();
        for (AsimMiYunClassifyItem classifyItem : miYunClassifyItems){
            MessageManager.getInstance().addOneClassifyItem(classifyItem);
        }
        emitter.onNext(miYunClassifyItems);
        emitter.onComplete();
    }

    @Override
    public void moveItemsToClassify(final long directoryId, List<ChatMessage> msgList) {
        // A null or empty list returns before the loading indicator is shown.
        if (msgList == null || msgList.size() == 0) {
            Log.w("MiYunManagerInChatActivityImpl", "empty list");
            return;
        }
        view.showLoading(true);
        // Only the messages' sequence numbers go to the server, in list order.
        List<Long> seqNoList = new ArrayList<>(msgList.size());
        for (ChatMessage cm : msgList) {
            seqNoList.add(cm.getmSeqNO());
        }
        MessageManager.getInstance().resetMsgsDirectory(directoryId, seqNoList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        onNext((Boolean) o);
                    }

                    public void onNext(Boolean aBoolean) {
                        // On success the cached directory's count grows by the number of moved
                        // messages; for example, 3 messages moved into a directory holding 5 give
                        // 8. A directory missing from the cache is left unchanged. In both
                        // outcomes loading is hidden and the tool view closed.
                        if (aBoolean) {
                            AsimMiYunClassifyItem classifyItem = MessageManager.getInstance().getClassifyItem(directoryId);
                            activity.showToast(StringResourceIds.miyun_classify_move_success);
                            if (classifyItem != null){
                                classifyItem.setCount(classifyItem.getCount() + msgList.size());
                            }
                        } else {
                            activity.showToast(StringResourceIds.miyun_classify_move_fail);
                        }
                        view.showLoading(false);
                        view.showToolView(false, null);
                    }
                });
    }

    @Override
    public void moveItemToClassify(long directoryId, ChatMessage chatMessage) {
        // Wraps a single message so the list version does the work.
        List<ChatMessage> msgList = new ArrayList<>();
        msgList.add(chatMessage);
        moveItemsToClassify(directoryId, msgList);
    }

    @Override
    public void queryMiyunClassify(ChatMessage chatMessage) {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        chatMessageList.add(chatMessage);
        queryMiyunClassify(chatMessageList);
    }

    @Override
    public void queryMiyunClassify(List<ChatMessage> chatMessageList) {
        // The emitted directory list is not used here; when it arrives, the tool view opens for
        // chatMessageList and loading is hidden.
        classifyObserver = new RxObserver(){
            @Override
            @SuppressWarnings("unchecked")
            public void onNext(Object o) {
                onNext((ArrayList<AsimMiYunClassifyItem>) o);
            }

            public void onNext(ArrayList<AsimMiYunClassifyItem> miYunClassifyItems) {
                view.showToolView(true, chatMessageList);
                view.showLoading(false);
            }
        };
        // subscribeOn places emitClassifyItems on the IO thread even though it comes after
        // observeOn, and observeOn still delivers results on the main thread.
        Observable.create(emitter -> emitClassifyItems(emitter)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(classifyObserver);

    }

    @Override
    public void destory() {
        // classifyObserver is null if no query has run yet.
        if (classifyObserver != null)
            classifyObserver.dispose();
    }
}
