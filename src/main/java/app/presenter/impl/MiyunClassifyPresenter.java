/*
 * Manages directory groups (classify items) on the server and keeps MessageManager's classify
 * cache in step: it queries, creates, renames and deletes groups, checks a new name against the
 * cache, and reads a capacity pair for the view. Each public action builds an RxObserver, stores
 * it in its own field, and subscribes it to an Observable whose body runs one private helper on
 * the io scheduler; results reach the view on the Android main thread. The helpers call the
 * server, update the cache and emit the cache's current list, which the observers hand to
 * refreshListView while closing the progress dialog. destory disposes whichever observers are
 * stored.
 */
package app.presenter.impl;

import app.attach.MiYunClassifyView;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKStrException;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.IQException;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SyncManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiyunClassifyPresenter implements app.contract.MiyunClassifyView{
    private final String tag = "IMiYunClassifyPresenterImpl";

    /**
     * Result codes for the name check; the switch in checkNameValidity maps the same values 0 to 3
     * to hint texts.
     */
    private final int validCode = 0;
    private final int illegalCode = 1;
    private final int usedCode = 2;
    private final int tooLongCode = 3;

    /**
     * One stored observer per operation; each call replaces its field, so destory disposes only
     * the latest subscription of each kind.
     */
    private RxObserver createObserver;
    private RxObserver deleteObserver;
    private RxObserver queryObserver;
    private RxObserver modifyObserver;
    private RxObserver nameCheckObserver;
    private RxObserver capacityObserver;
    private MiYunClassifyView view;
    public MiyunClassifyPresenter(MiYunClassifyView view){
        this.view = view;
    }
    @Override
    public void checkNameValidity(String newName) {
        // 0 clears the hint; 1, 2 and 3 show the illegal, already-used and too-long texts; any
        // other value also clears it.
        nameCheckObserver = new RxObserver<Integer>(){

            @Override
            public void onNext(Integer resultCode) {


                switch (resultCode){
                    case 0:
                        view.refreshNameCheckTips(false,null);
                        break;
                    case 1:
                        view.refreshNameCheckTips(true, ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.miyun_classify_name_illegal));
                        break;
                    case 2:
                        view.refreshNameCheckTips(true,ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.miyun_classify_name_used));
                        break;
                    case 3:
                        view.refreshNameCheckTips(true,ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.miyun_classify_name_too_long));
                        break;
                    default:
                        view.refreshNameCheckTips(false,null);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // subscribeOn puts the cache scan on io even though it comes after observeOn, and
        // observeOn delivers the code on main.
        Observable.create((ObservableEmitter<Integer> e) -> checkNameExists(newName, e))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(nameCheckObserver);
    }

    @Override
    public void createMiyunClassify(String newName) {

        // A failed creation arrives as onError, which shows the create-failed toast. The progress
        // dialog is dismissed from onNext, onError and onComplete, so every path closes it.
        createObserver = new RxObserver<ArrayList<AsimMiYunClassifyItem>>(){

            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> classifyList) {
                // A null list is treated as failure; in both branches the dialog is also closed
                // here.
                if(classifyList == null){
                    view.getIBase().showToast(StringResourceIds.miyun_classify_create_fail);
                }else{
                    view.refreshListView(classifyList);
                }
                view.getIBase().dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                view.getIBase().dismissPGDialog();
                // AKStrException carries its own text to show, IQException goes to the shared
                // handler, and anything else, including the helper's plain Exception, gets the
                // generic create-failed toast.
                if(e instanceof AKStrException){
                    view.getIBase().showToast(((AKStrException) e).des);
                }else if(e instanceof IQException){
                    AkeyChatUtils.handleIQException((IQException) e);
                } else {
                    view.getIBase().showToast(StringResourceIds.miyun_classify_create_fail);
                }
            }

            @Override
            public void onComplete() {
                view.getIBase().dismissPGDialog();
            }
        };
        // If the server gives no positive id, onError runs, which closes the dialog and shows the
        // create-failed toast.
        Observable.create((ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e) -> createClassifyItem(newName,e))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(createObserver);
    }

    /**
     * 删除分组
     */
    @Override
    public void deleteMiyunClassify(long directoryId) {
        // Same handling as create, with the delete-failed texts.
        deleteObserver = new RxObserver<ArrayList<AsimMiYunClassifyItem>>(){

            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> classifyList) {
                if(classifyList == null){
                    view.getIBase().showToast(StringResourceIds.miyun_classify_delete_fail);
                }else{
                    view.refreshListView(classifyList);
                }
                view.getIBase().dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                view.getIBase().dismissPGDialog();
                if(e instanceof AKStrException){
                    view.getIBase().showToast(((AKStrException) e).des);
                }else if(e instanceof IQException){
                    AkeyChatUtils.handleIQException((IQException) e);
                } else {
                    view.getIBase().showToast(StringResourceIds.miyun_classify_delete_fail);
                }
            }

            @Override
            public void onComplete() {
                view.getIBase().dismissPGDialog();
            }
        };
        // A failed server delete reaches onError, which closes the dialog and shows the
        // delete-failed toast.
        Observable.create((ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e) -> deleteClassifyItem(directoryId,e))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(deleteObserver);
    }

    @Override
    public void destory() {
        // Each stored observer is disposed if present; fields never subscribed are still null and
        // are skipped.
        if(queryObserver != null){
            queryObserver.dispose();
        }
        if(createObserver != null){
            createObserver.dispose();
        }
        if(deleteObserver != null){
            deleteObserver.dispose();
        }
        if(modifyObserver != null){
            modifyObserver.dispose();
        }
        if(nameCheckObserver != null){
            nameCheckObserver.dispose();
        }
        if(capacityObserver != null){
            capacityObserver.dispose();
        }
    }

    @Override
    public void initEmptyClassify() {
        // Resets the cache to two local groups, id 0 with the default name and id 1 with the
        // collection name, both with parent 0 and count 0; no server call is made.
        MessageManager.getInstance().clearClassifyItems();

        AsimMiYunClassifyItem defaultGroup = new AsimMiYunClassifyItem();
        defaultGroup.setDirectoryId(0).setParentId(0).setCount(0)
                .setName(ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.miyun_classify_default));
        MessageManager.getInstance().addOneClassifyItem(defaultGroup);

        AsimMiYunClassifyItem collegGroup = new AsimMiYunClassifyItem();
        collegGroup.setDirectoryId(1).setParentId(0).setCount(0)
                .setName(ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.miyun_classify_collection));
        MessageManager.getInstance().addOneClassifyItem(collegGroup);

        view.refreshListView(MessageManager.getInstance().getClassifyItemList());
    }

    @Override
    public void modifyMiyunClassify(String newName, long classifyID) {
        modifyObserver = new RxObserver<ArrayList<AsimMiYunClassifyItem>>(){

            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> classifyList) {
                // The dialog is closed before refreshing; a failed rename emits no list, so only
                // onComplete runs and the dialog closes without a toast.
                view.getIBase().dismissPGDialog();
                view.refreshListView(classifyList);
            }

            @Override
            public void onError(Throwable e) {
                view.getIBase().dismissPGDialog();
                if(e instanceof AKStrException){
                    view.getIBase().showToast(((AKStrException) e).des);
                }else if(e instanceof IQException){
                    AkeyChatUtils.handleIQException((IQException) e);
                } else {
                    // Rename failures other than AKStrException and IQException reuse the
                    // create-failed text.
                    view.getIBase().showToast(StringResourceIds.miyun_classify_create_fail);
                }
            }

            @Override
            public void onComplete() {
                view.getIBase().dismissPGDialog();
            }
        };
        Observable.create((ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e) -> modifyClassifyName(classifyID,newName,e))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(modifyObserver);
    }

    /**
     * 获取云盘容量
     */
    @Override
    public void queryMiyunCapacity() {

        // Only onNext is supplied; the capacity pair goes straight to the view.
        capacityObserver = new RxObserver<Map.Entry<Long,Long>>(){
            @Override
            public void onNext(Map.Entry<Long, Long> entry) {
                view.refreshMiyunCapacity(entry);
            }
        };
        Observable.create((ObservableEmitter<Map.Entry<Long,Long>> e) -> queryCloudCapacity(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(capacityObserver);
    }

    /**
     * 从服务器获取分组列表
     */
    @Override
    public void queryMiyunClassify() {
        // The progress dialog is dismissed when a list arrives or the query fails.
        queryObserver = new RxObserver<ArrayList<AsimMiYunClassifyItem>>() {

            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> classifyList) {
                // The list shown is the one just fetched, which queryClassifyList has also copied
                // into the cache.
                view.refreshListView(classifyList);
                view.getIBase().dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                view.getIBase().dismissPGDialog();
            }
        };
        Observable.create((ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e) -> queryClassifyList(e))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(queryObserver);
    }

    private void checkNameExists(String newName, ObservableEmitter<Integer> e){
        // Compares only against names in the cache, using exact case-sensitive equals; a match
        // emits usedCode and completes, otherwise validCode is emitted. Example: with a cached
        // group named "Work", checking "Work" yields 2 and "work" yields 0.
        for(Map.Entry<?,AsimMiYunClassifyItem> item: loadClassifyItems().entrySet()){
            if(newName.equals(item.getValue().getName())){
                e.onNext(usedCode);
                e.onComplete();
            }
        }
        e.onNext(validCode);
        e.onComplete();
    }

    private void createClassifyItem(String newName, ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e){
        AsimMiYunClassifyItem item = createClassify(newName);
        // The new item goes into the cache only when the cache map exists; if the map is null but
        // the item was created, the stream completes with no list. A null item means the server
        // returned no positive id.
        if(loadClassifyItems() != null && item != null){
            MessageManager.getInstance().addOneClassifyItem(item);
            e.onNext(MessageManager.getInstance().getClassifyItemList());
        } else if(item == null){
            e.onError(new Exception("create classify failed"));
            return;
        }
        e.onComplete();
    }

    private void deleteClassifyItem(long classifyID, ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e){

        if(deleteClassify(classifyID)){
            // Before removal, the deleted group's count is added to group 0, e.g. default count 3
            // plus deleted count 5 gives 8; both items must be in the cache, since their counts
            // are read directly.
            AsimMiYunClassifyItem defaultItem = MessageManager.getInstance().getClassifyItem(0);
            AsimMiYunClassifyItem deletedItem = MessageManager.getInstance().getClassifyItem(classifyID);
            defaultItem.setCount(defaultItem.getCount()+deletedItem.getCount());

            // Removal comes after the count transfer because the count is read from the cached
            // item.
            MessageManager.getInstance().removeOneClassifyItem(classifyID);
            e.onNext(MessageManager.getInstance().getClassifyItemList());
        } else {
            e.onError(new Exception("delete classify failed"));
            return;
        }
        e.onComplete();
    }

    private void modifyClassifyName(long classifyID, String newName, ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e){
        // Only a server-confirmed rename changes the cached name, and the item must already be in
        // the cache.
        if(modifyClassify(classifyID,newName)){
            AsimMiYunClassifyItem item = MessageManager.getInstance().getClassifyItem(classifyID);
            item.setName(newName);
            e.onNext(MessageManager.getInstance().getClassifyItemList());
        }
        e.onComplete();
    }

    private static void queryCloudCapacity(ObservableEmitter<Map.Entry<Long,Long>> e){
        // The sync manager is called with a null argument and its pair is forwarded unchanged.
        Map.Entry<Long,Long> entry = SyncManager.getSingleton().queryAkeyCloudCapacity(null);
        e.onNext(entry);
        e.onComplete();
    }

    private void queryClassifyList(ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> e){
        // The cache is cleared only after the fetch returns, then refilled in server order, so the
        // emitted list and the cache hold the same items.
        ArrayList<AsimMiYunClassifyItem> classifyList = fetchClassifyList();
        MessageManager.getInstance().clearClassifyItems();
        for(AsimMiYunClassifyItem classifyItem : classifyList){
            MessageManager.getInstance().addOneClassifyItem(classifyItem);
        }
        e.onNext(classifyList);
        e.onComplete();
    }

    private AsimMiYunClassifyItem createClassify(String classifyName){
        Log.i(tag,"start crate classify from server:"+classifyName);
        long newID = MessageManager.getInstance().createClassifyFromServer(classifyName);
        if(newID > 0){
            AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
            item.setName(classifyName);
            item.setDirectoryId(newID);
            return item;
        } else {
            return null;
        }
    }

    private boolean deleteClassify(long classifyID){
        Log.i(tag,"start delete classify from server:"+classifyID);
        return MessageManager.getInstance().deleteClassifyFromServer(classifyID);
    }

    private boolean modifyClassify(long classifyID,String classifyName){
        Log.i(tag,"start modify classify from server:"+classifyID+" name:"+classifyName);
        return MessageManager.getInstance().modifyClassifyFromServer(classifyID,classifyName);
    }

    private ArrayList<AsimMiYunClassifyItem> fetchClassifyList(){
        Log.i(tag,"start get classify from server");
        List<Akeychat.MiyunDirectory> serverList = MessageManager.getInstance().queryClassifyFromServer();
        ArrayList<AsimMiYunClassifyItem> classifyList = new ArrayList<>();
        // A null server reply falls back to the same two local groups as initEmptyClassify (ids 0
        // and 1, parent 0, count 0); an empty reply gives an empty list.
        if(serverList == null){
            AsimMiYunClassifyItem defaultGroup = new AsimMiYunClassifyItem();
            defaultGroup.setDirectoryId(0).setParentId(0).setCount(0).setName(ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.miyun_classify_default));
            classifyList.add(defaultGroup);

            AsimMiYunClassifyItem collegGroup = new AsimMiYunClassifyItem();
            collegGroup.setDirectoryId(1).setParentId(0).setCount(0).setName(ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.miyun_classify_collection));
            classifyList.add(collegGroup);
        }else{
            // Each server directory's name, count, id and parent id are copied onto a new item.
            for(Akeychat.MiyunDirectory directory : serverList){
                AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
                item.setName(directory.getName());
                item.setCount(directory.getCount());
                item.setDirectoryId(directory.getDirectoryId());
                item.setParentId(directory.getParentDirectoryId());
                classifyList.add(item);
            }
        }
        return classifyList;
    }

    /**
     * Direct access to MessageManager's cache map; the key type is left open because callers read
     * only the values.
     */
    private HashMap<?,AsimMiYunClassifyItem> loadClassifyItems(){
        return MessageManager.getInstance().getClassifyItems();
    }

}
