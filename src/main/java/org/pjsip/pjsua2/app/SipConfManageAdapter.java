/*
 * Shows conference participants in a RecyclerView, one row per CallParty with an avatar, a name, a
 * join status and mute, camera and remove controls. Binding reads other members' audio and video
 * flags from their CallParty. The local user's state comes from the manager's current SIP call or,
 * failing that, from the current ThreeTeeCall's room audio and video. All rows share one static
 * click listener that reaches the adapter and activity through static fields set by the latest
 * constructor. Clicks toggle media, remove or invite members through VoIpManager, then redraw
 * every row.
 */
package org.pjsip.pjsua2.app;

import app.im.StringResourceIds;
import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.display.DisplayNameHelper;
import event.LocalMuteSwitchEvent;
import app.event.ToastEvent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议显示管理器
 */
public class SipConfManageAdapter extends RecyclerView.Adapter<SipConfManageAdapter.VHolder> {
    /**
     * Must be an Activity, because the constructor casts it for the click listener.
     */
    private Context mContext;
    /**
     * Backing list shared with the code that created the adapter; the remove action deletes from
     * it directly, and a null list shows no rows.
     */
    private List<CallParty> mList;
    private String TAG = "SipConfManageAdapter";
    /**
     * Decides whether each row shows the camera button.
     */
    private boolean isVideoConference;

    public SipConfManageAdapter(Context context, List<CallParty> list, boolean isVideoConference) {
        mContext = context;
        mList = list;
        this.isVideoConference = isVideoConference;
        // Every new adapter overwrites these static references, so the shared click listener acts
        // on the last one created.
        VHolder.sAdapter = this;
        VHolder.sActivity = (Activity) mContext;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        CallParty callParty = mList.get(position);

        // Other members' switches mirror the CallParty flags. The mute icon is selected when their
        // audio output is off, and the label shows voip_mute while audio is on and
        // voip_cancel_mute while it is off.
        if (!callParty.isCaller) {
            //非自己时才能获取当前声音状态
            holder.audioImg.setSelected(! callParty.isOutAudio());
            holder.audioTxtView.setText(mContext.getString(callParty.isOutAudio() ? StringResourceIds.voip_mute : StringResourceIds.voip_cancel_mute));
            holder.videoImg.setSelected(callParty.isOutVideo());

        }else {
            // For the local user a SIP call takes precedence over a ThreeTeeCall, and only the
            // ThreeTeeCall path sets the camera icon.
            ThreeTeeCall ttCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            SipCall call = VoIpManager.getInstance().getmCurrentCall();

            if (call != null) {
                holder.audioImg.setSelected(call.isLocalMute());
            }else if (ttCall != null) {
                MAudio t3Audio;
                if(ttCall.getAudio() != null) {
                    t3Audio = ttCall.getAudio();
                } else {
                    // Falls back from the cached audio to the cached room, then to Room.obtain by
                    // room id. The obtained room is cached on the call so that later binds and
                    // clicks reuse it.
                    Room room;
                    if(ttCall.getRoom() != null) {
                        room = ttCall.getRoom();
                    } else {
                        room = Room.obtain(ttCall.getRoomId());
                        // Without a room the bind stops here, so this row's join status, name and
                        // avatar are not set on this pass.
                        if (room == null){
                            Log.w(TAG,"can't get room finish");
                            return;
                        }
                        ttCall.setRoom(room);
                    }
                    t3Audio = MAudio.getAudio(room);
                }
                holder.audioImg.setSelected(t3Audio.ismuteMicrophone());
                MVideo t3Video;
                if (ttCall.getVideo() != null){
                    t3Video = ttCall.getVideo();
                }else {
                    // Same room lookup as for audio; a room cached while resolving audio is reused
                    // here.
                    Room room;
                    if (ttCall.getRoom() != null) {
                        room = ttCall.getRoom();
                    }else {
                        room = Room.obtain(ttCall.getRoomId());
                        if (room == null) {
                            Log.w(TAG,"can't get room finish");
                            return;
                        }
                        ttCall.setRoom(room);
                    }
                    t3Video = MVideo.getVideo(room);
                }
                holder.videoImg.setSelected(t3Video.ispublishedLocalCamera());
            }

        }

        // Members in the room get a grey "joined" label, and others get a green prompt to tap and
        // invite; the caller's text is replaced further down.
        if (callParty.isInRoom()) {
            holder.joinStatusTxtView.setText(ResourceUtils.getString(mContext,StringResourceIds.had_join_conf));
            AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.lightgray);
        } else {

            holder.joinStatusTxtView.setText(ResourceUtils.getString(mContext,StringResourceIds.not_join_conf_click_invite));
            AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.blackish_green);
        }


        // The profile is looked up by member name and supplies both the display name and the
        // avatar.
        User userInfo = UserManager.getInstance().getUserInfoByName(callParty.getName());

        // Each clickable area carries its CallParty as the tag, which the shared listener reads to
        // know which row was tapped.
        holder.audioView.setTag(callParty);
        if (isVideoConference){
            holder.videoView.setVisibility(View.VISIBLE); //if is video conference then show the video button
        }else {
            holder.videoView.setVisibility(View.GONE);  //if is audio conference then hide the video button
        }
        holder.videoView.setTag(callParty);
        holder.hungupView.setTag(callParty);
        holder.statusView.setTag(callParty);

        holder.nicknameTxtView.setText(DisplayNameHelper.getUserDisplayNameWithOrg(userInfo));
        GlideImageManager.getInstance().displayUserAvatar(userInfo.getName(), holder.avatarImg);

        // Other members keep grey names, while the caller gets a green name and the
        // conference-launcher label whatever its join state.
        if (!callParty.isCaller()) {
            AkeyChatUtils.setTextColor(holder.nicknameTxtView, ColorRes2.gray);
            if (callParty.isInRoom()) {
                holder.joinStatusTxtView.setText(ResourceUtils.getString(mContext,StringResourceIds.had_join_conf));
                AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.lightgray);

            } else {
                holder.joinStatusTxtView.setText(ResourceUtils.getString(mContext,StringResourceIds.not_join_conf_click_invite));
                AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.blackish_green);
            }
        }
        else {
            AkeyChatUtils.setTextColor(holder.nicknameTxtView, ColorRes2.main_green);
            holder.joinStatusTxtView.setText(ResourceUtils.getString(mContext,StringResourceIds.video_conf_launcher));
            AkeyChatUtils.setTextColor(holder.joinStatusTxtView, ColorRes2.blackish_green);
        }

    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows inflate without attaching to the parent, because RecyclerView attaches them itself.
        return new VHolder(LayoutInflater.from(mContext).inflate(ResourceIds2.video_conf_manage_item, parent, false));
    }

    //view holder
    public static class VHolder extends RecyclerView.ViewHolder {
        private static String TAG = "SipConfManageAdapter.VHolder";
        /**
         * Time of the last click that reached the end of the handler, shared by every row.
         */
        private static long mClickTime;
        private ImageView avatarImg;
        private ImageView audioImg;
        private ImageView videoImg;
        private ImageView hungupImg;
        private TextView nicknameTxtView;
        private TextView audioTxtView;
        private View audioView;
        private View videoView;
        private View hungupView;
        private View statusView;
        private TextView joinStatusTxtView;
        /**
         * Set by the adapter constructor and shared by every holder, whichever adapter created it.
         */
        private static Activity sActivity;
        private static  SipConfManageAdapter sAdapter;

        /**
         * Dispatches on the tapped view's id; the four action areas of every row all use this
         * listener.
         */
        private static View.OnClickListener mClick = view -> {
            // Debounce: a click within 1000 ms of the last completed one is dropped. For example,
            // a click handled at 5000 ms means one at 5600 is ignored and one at 6100 is handled.
            // Early returns below leave the time unchanged, so they do not start a new window.
            if (System.currentTimeMillis() - mClickTime < 1000) {
                Log.w(TAG, "easy easy easy");
                return;
            }
            Object tag = view.getTag();
            if (!(tag instanceof CallParty)) {
                Log.w(TAG, "illegal object");
                return;
            }
            ThreeTeeCall ttCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            // With neither a SIP call nor a ThreeTeeCall there is no conference to act on, so the
            // screen is closed.
            if (call == null && ttCall == null) {
                Log.w(TAG, "illegal state");
                if (sActivity != null) {
                    sActivity.finish();
                }
                return;
            }

            CallParty item = (CallParty) tag;
            int id = view.getId();

            if (id == ResourceIds.voip_camera_view) {
                // Media switches work only for members already in the room; any other member gets
                // a toast instead.
                if (!item.isInRoom()) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.not_join_conf_op_invalid)));
                    return;
                }
                // For another member the flag flips locally first and the new value is sent to the
                // manager. For the local user, only a ThreeTeeCall publishes or unpublishes the
                // camera, using the camera type from N2MSetting.
                if (!item.isCaller) {
                    item.setOutVideo(!item.isOutVideo());
                    VoIpManager.getInstance().ctrlConferenceMemberVideoOutputSwitch(item.getName(), item.isOutVideo());
                } else {

                    if (ttCall != null){
                        MVideo mVideo;
                        if (ttCall.getVideo() != null){
                            mVideo = ttCall.getVideo();
                        }else {
                            Room room;
                            if (ttCall.getRoom() != null) {
                                room = ttCall.getRoom();
                            }else {
                                room = Room.obtain(ttCall.getRoomId());
                                if (room == null) {
                                    Log.w(TAG,"can't get room finish");
                                    return;
                                }
                                ttCall.setRoom(room);
                            }
                            mVideo = MVideo.getVideo(room);
                        }
                        if (mVideo.ispublishedLocalCamera()) {
                            mVideo.unpublishLocalCamera();
                        } else {
                            mVideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
                        }
                    }
                }
                // Redraws every row so the icons reflect the new flags.
                sAdapter.notifyDataSetChanged();
            } else if (id == ResourceIds.voip_mute_view) {
                if (!item.isInRoom()) {
                    //do toast
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.not_join_conf_op_invalid)));
                    return;
                }
                // Local mute goes through a LocalMuteSwitchEvent for a SIP call and through direct
                // microphone toggling for a ThreeTeeCall; if both calls exist, both paths run.
                if (!item.isCaller()) {
                    item.setOutAudio(!item.isOutAudio());
                    VoIpManager.getInstance().ctrlConferenceMemberAudioOutputSwitch(item.getName(), item.isOutAudio());
                } else {
                    if (call != null) {
                        EventBusHelper.sendEvent(new LocalMuteSwitchEvent());
                    }
                    if (ttCall != null){
                        MAudio mAudio;
                        if (ttCall.getAudio() != null) {
                            mAudio = ttCall.getAudio();
                        }else {
                            Room room;
                            if (ttCall.getRoom() != null){
                                room = ttCall.getRoom();
                            }else {
                                room = Room.obtain(ttCall.getRoomId());
                                if (room == null){
                                    Log.w(TAG,"can't get room finish");
                                    return;
                                }
                                ttCall.setRoom(room);
                            }
                            mAudio = MAudio.getAudio(room);
                        }
                        if (!mAudio.ismuteMicrophone()){
                            mAudio.muteMicrophone();
                        }else {
                            mAudio.unmuteMicrophone();
                        }
                    }
                }
                sAdapter.notifyDataSetChanged();
            } else if (id == ResourceIds.voip_hungup_view) {
                //踢人
                boolean isConferenceOwner = false;
                ThreeTeeCall tt = VoIpManager.getInstance().getCurrentThreeTeeCall();
                String confId = null;
                if (tt != null) {
                    confId = tt.getRoomId();
                    isConferenceOwner = tt.getCaller().equals(item.name);
                } else if (call != null) {
                    confId = call.akeyCallId;
                    isConferenceOwner = call.getCallUsername().equals(item.name);
                }

                // Removing the owner closes this screen and posts a call event with code 3 and
                // reason "kick-owner" instead of kicking anyone.
                if (isConferenceOwner) {
                    //踢自己，关闭界面
                    sActivity.finish();
                    EventBusHelper.sendEvent(new AKSipCallEvent(3, confId, "kick-owner"));
                    return;
                } else {
                    // Other members leave the list at once; after that the manager records the
                    // Leave action and kicks them from the conference.
                    sAdapter.mList.remove(item);
                    sAdapter.notifyDataSetChanged();
                }
                VoIpManager.getInstance().updateConferenceList(confId, item.name, Akeychat.McuActionType.Leave);
                VoIpManager.getInstance().kickMemberFormSipConference(item.name);
            } else if (id == ResourceIds.voip_join_status_view) {
                // Invites only go to members who are not the caller and not yet in the room. The
                // invite names only this member and targets the group name of whichever call
                // exists, ThreeTeeCall first.
                if (item.isCaller()) {
                    Log.w(TAG, "is caller");
                    return;
                }

                if (item.isInRoom()) {
                    Log.w(TAG, "is in room");
                    return;
                }

                ThreeTeeCall tt = VoIpManager.getInstance().getCurrentThreeTeeCall();
                if (tt != null) {
                    //邀请成员
                    ArrayList<String> members = new ArrayList<String>(1);
                    members.add(item.getName());
                    VoIpManager.getInstance().inviteNewMemberIntoSipCallConference(members, tt.getSimpleName());
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils.getStrByResId(StringResourceIds.had_send_invite), item.getNick())));
                } else if (call != null) {
                    ArrayList<String> members = new ArrayList<String>(1);
                    members.add(item.getName());
                    VoIpManager.getInstance().inviteNewMemberIntoSipCallConference(members,call.simpleGroupName);
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils.getStrByResId(StringResourceIds.had_send_invite), item.getNick())));
                } else {
                    Log.w(TAG, "empty call");
                }

            }

            mClickTime = System.currentTimeMillis();
        };

        public VHolder(View itemView) {
            super(itemView);
            // The four container views get the shared listener; their icons and labels are only
            // drawn in onBindViewHolder.
            audioView = itemView.findViewById(ResourceIds.voip_mute_view);
            videoView = itemView.findViewById(ResourceIds.voip_camera_view);
            hungupView = itemView.findViewById(ResourceIds.voip_hungup_view);
            statusView = itemView.findViewById(ResourceIds.voip_join_status_view);
            avatarImg = itemView.findViewById(ResourceIds.iv_avatar);
            nicknameTxtView = itemView.findViewById(ResourceIds.tv_nickname);
            audioImg = itemView.findViewById(ResourceIds.btn_mute);
            audioTxtView = itemView.findViewById(ResourceIds.mute_title_tv);
            videoImg = itemView.findViewById(ResourceIds.btn_video);
            hungupImg = itemView.findViewById(ResourceIds.btn_hungup);
            audioView.setOnClickListener(mClick);
            videoView.setOnClickListener(mClick);
            hungupView.setOnClickListener(mClick);
            statusView.setOnClickListener(mClick);
            joinStatusTxtView = itemView.findViewById(ResourceIds.tv_voip_join_status);
        }

    }
}
