/*
 * Keeps the state of one audio or video call: its parties, room, audio and video handles, flags,
 * and a map from subscribed video ids to user names. The party list stays null until setList and
 * is shared with callers through getList, so most queries check it for null and return early.
 * Methods that change one party's room, audio or video state, or drop a party on a leave event,
 * touch only the first matching party and then post a ThreeTeeCallStatusChanged through
 * EventBusHelper; removeUser posts nothing.
 */
package ak.im.module;

import im.utils.EventBusHelper;
import im.utils.Log;

import android.text.TextUtils;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.pjsip.pjsua2.app.CallParty;
import org.pjsip.pjsua2.app.ThreeTeeCallStatusChanged;

public class ThreeTeeCall {
    private static String TAG=ThreeTeeCall.class.getSimpleName();

    /**
     * Values for status; status starts at -1, which matches none of them until setStatus is
     * called.
     */
    public static short CONNECTTING=0,
            CONNECTED=1,
            INCOMING =2;
    /**
     * windowMode starts at 0, which is neither of these values.
     */
    public static int MODE_1=1,MODE_2=2;
    /**
     * Null until setList; setList keeps the given reference, so changes made through getList act
     * on this call's parties.
     */
    ArrayList<CallParty> list;
    public String subject;
    private Room room;
    private MVideo video;
    private MAudio audio;
    private boolean isP2P;
    private short status=-1;
    private boolean isVideo=true;
    private boolean isCaller;
    private int windowMode;
    public String simpleName;
    /**
     * Public and also reachable through its getter and setter; it is only stored here, never
     * computed.
     */
    public long connectedTime;
    private boolean isCalleeEnterRoom;
    /**
     * Maps each subscribed video id to a user name; one id holds one name, but several ids may
     * hold the same name.
     */
    private HashMap<String,String> subcribedViedeoIdMap=new HashMap<>(4);
    private String calleeUsername;


    String caller;
    String roomId;

    public String getSubject(){
        return subject;
    }
    /**
     * Null or empty ids are dropped with a warning; adding a known id again replaces its user
     * name.
     */
    public void addSubscribedVideoId(String id,String userName) {
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG,"id is null");
            return;
        }
        subcribedViedeoIdMap.put(id,userName);
    }
    /**
     * Builds {"callId": roomId, "callees": [{"name": ...}, ...], "caller": caller}; list must be
     * set first, because list.size() is called without a null check.
     */
    public JSONObject callInfoToJsonObjWithoutNick() {
        JSONObject obj=new JSONObject();
        obj.put("callId",roomId);
        JSONArray array=new JSONArray(list.size());
        for (CallParty callParty : list){
            JSONObject object=new JSONObject();
            object.put("name",callParty.name);
            array.add(object);
        }
        obj.put("callees",array);
        obj.put("caller",caller);
        return obj;
    }
    public MAudio getAudio(){
        return audio;
    }
    public String getCalleeUsername() {
        return calleeUsername;
    }
    public String getCaller() {
        return caller;
    }
    public long getConnectedTime() {
        return connectedTime;
    }
    /**
     * Returns a new list, empty when no parties are set, holding only parties whose isInRoom is
     * true, so callers may change it without touching this call.
     */
    public ArrayList<CallParty> getJoinedUser() {
        ArrayList<CallParty> tmp=new ArrayList<>();
        if (list==null)
            return tmp;
        for (CallParty callParty:list){
            if (callParty.isInRoom())
                tmp.add(callParty);
        }
        return tmp;
    }
    public ArrayList<CallParty> getList() {
        return list;
    }
    public Room getRoom() {
        return room;
    }
    public String getRoomId() {
        return roomId;
    }
    public String getSimpleName() {
        return simpleName;
    }
    public short getStatus() {
        return status;
    }
    /**
     * Returns a fresh copy of the subscribed ids, in HashMap iteration order rather than the order
     * they were added.
     */
    public ArrayList<String> getSubscribedIdList(){
        ArrayList<String>tmp=new ArrayList<>();
        for (String id:subcribedViedeoIdMap.keySet()){
            tmp.add(id);
        }
        return tmp;
    }
    public String getSubscribedName(String subscribedId){
        return subcribedViedeoIdMap.get(subscribedId);
    }
    public MVideo getVideo(){
        return video;
    }
    public int getWindowMode() {
        return windowMode;
    }
    /**
     * Removes the first party whose equals accepts userName and posts one status event; if nothing
     * matches, the list is unchanged and no event is sent.
     */
    public void handleUserLeaveEvent(String userName){
        if (list==null||TextUtils.isEmpty(userName)){
            Log.w(TAG,"check data:"+userName+",list:"+list);
            return;
        }
        // Removal goes through the iterator so the list can be changed while it is being walked.
        Iterator<CallParty> it=list.iterator();
        while (it.hasNext()){
            CallParty callParty=it.next();
            if (callParty.equals(userName)){
                it.remove();
                EventBusHelper.sendEvent(new ThreeTeeCallStatusChanged());
                break;
            }
        }
    }
    public boolean isCalleeEnterRoom() {
        return isCalleeEnterRoom;
    }

    public boolean isCaller() {
        return isCaller;
    }

    public boolean isP2P(){
        return isP2P;
    }
    public boolean isSubscribed(String id){
        return subcribedViedeoIdMap.containsKey(id);
    }
    /**
     * Scans every entry, so the cost grows with the number of subscriptions; true if any id maps
     * to this name.
     */
    public boolean isSubscribedByName(String name){
        if (TextUtils.isEmpty(name)) {
            Log.w(TAG, "empty name");
            return false;
        }
        for (String id : subcribedViedeoIdMap.keySet()){
            if (name.equals(subcribedViedeoIdMap.get(id)))
                return true;
        }
        return false;
    }
    public boolean isUserInCallParties(String userName){
        if (TextUtils.isEmpty(userName)||list==null) {
            Log.w(TAG,"illegal params,name:"+userName);
            return false;
        }
        for (CallParty callParty : list){
            if (userName.equals(callParty.getName()))
                return true;
        }
        return false;
    }
    public boolean isVideo() {
        return isVideo;
    }
    public void removeSubscribedVideoId(String id){
        if (TextUtils.isEmpty(id))
            return;
        subcribedViedeoIdMap.remove(id);
    }
    /**
     * Returns true when there is nothing to remove (no list or empty name) or when a party with
     * this name was removed, false when no party matches; unlike handleUserLeaveEvent, no event is
     * posted.
     */
    public boolean removeUser(String name){
        if (list==null||TextUtils.isEmpty(name))
            return true;
        Iterator<CallParty> callPartyIterator= getList().iterator();
        while (callPartyIterator!=null&&callPartyIterator.hasNext()){
            CallParty party=callPartyIterator.next();
            if (party.getName().equals(name)){
                callPartyIterator.remove();
                return true;
            }
        }
        return false;
    }

    public void setAudio(MAudio audio) {
        this.audio = audio;
    }

    public void setCalleeEnterRoom(boolean calleeEnterRoom) {
        isCalleeEnterRoom = calleeEnterRoom;
    }

    public void setCalleeUsername(String calleeUsername) {
        this.calleeUsername = calleeUsername;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public void setIsCaller(boolean isCaller) {
        this.isCaller = isCaller;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public void setList(ArrayList<CallParty> list) {
        this.list = list;
    }

    public void setP2P(boolean isP2P) {
        this.isP2P = isP2P;
    }

    public void setRoom(Room room) {
        this.room = room;
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Sets isInRoom on the first party whose getName equals userName and posts one status event;
     * if no party matches, nothing changes and no event is sent.
     */
    public void setUserJoinRoom(String userName,boolean isJoinRoom){
        if (TextUtils.isEmpty(userName)||list==null) {
            Log.w(TAG, "illegal params,"+userName);
            return;
        }
        for (CallParty callParty : list){
            if (userName.equals(callParty.getName())){
                callParty.setInRoom(isJoinRoom);
                EventBusHelper.sendEvent(new ThreeTeeCallStatusChanged());
                break;
            }
        }
    }

    /**
     * Same lookup as setUserJoinRoom, but flags whether that party sends audio.
     */
    public void setUserOutputAudio(String userName,boolean isOutAudio){
        if (TextUtils.isEmpty(userName)||list==null) {
            Log.w(TAG, "illegal params,"+userName);
            return;
        }
        for (CallParty callParty : list){
            if (userName.equals(callParty.getName())){
                callParty.setOutAudio(isOutAudio);
                EventBusHelper.sendEvent(new ThreeTeeCallStatusChanged());
                break;
            }
        }
    }

    /**
     * Same lookup again, this time flagging whether that party sends video.
     */
    public void setUserOutputVideo(String userName,boolean isOutVideo){
        if (TextUtils.isEmpty(userName)||list==null) {
            Log.w(TAG, "illegal params,"+userName);
            return;
        }
        for (CallParty callParty : list){
            if (userName.equals(callParty.getName())){
                callParty.setOutVideo(isOutVideo);
                EventBusHelper.sendEvent(new ThreeTeeCallStatusChanged());
                break;
            }
        }
    }

    public void setVideo(MVideo video) {
        this.video = video;
    }

    public void setWindowMode(int windowMode) {
        this.windowMode = windowMode;
    }

    @Override
    public String toString() {
        return "ThreeTeeCall{" +
                "list=" + list +
                ", subject='" + subject + '\'' +
                ", room=" + room +
                ", video=" + video +
                ", audio=" + audio +
                ", isP2P=" + isP2P +
                ", status=" + status +
                ", isVideo=" + isVideo +
                ", isCaller=" + isCaller +
                ", windowMode=" + windowMode +
                ", simpleName='" + simpleName + '\'' +
                ", connectedTime=" + connectedTime +
                ", caller='" + caller + '\'' +
                ", roomId='" + roomId + '\'' +
                ", subcribedViedeoIdMap=" + subcribedViedeoIdMap +
                ", calleeUsername='" + calleeUsername + '\'' +
                '}';
    }
}
