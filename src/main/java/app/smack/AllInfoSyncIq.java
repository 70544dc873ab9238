/*
 * Builds and reads the allinfosync IQ, which asks the server for every sync category in one round
 * trip. The client constructor takes a map from sync type to local version code.
 * getIQChildElementBuilder turns each known type into its sub-request of one AllSyncRequest
 * protobuf and sends it Base64-encoded in a req element. On the way back, AllInfoSyncProvider
 * builds an instance with the no-argument constructor and feeds each text node to parseResults,
 * which keeps the raw text and decodes it into the AllSyncResponse returned by
 * getmAllSyncResponse. The isRequest flag decides which of the two payloads the same class
 * serializes.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;

import android.util.SparseArray;

import com.asim.protobuf.Akeychat.AllSyncRequest;
import com.asim.protobuf.Akeychat.AllSyncResponse;
import com.asim.protobuf.Akeychat.AntiFraudRequest;
import com.asim.protobuf.Akeychat.BlockUsersSyncRequest;
import com.asim.protobuf.Akeychat.ChannelsSyncRequest;
import com.asim.protobuf.Akeychat.CurrentServerInfoRequest;
import com.asim.protobuf.Akeychat.FavouriteImagesSyncRequest;
import com.asim.protobuf.Akeychat.FriendsSyncRequest;
import com.asim.protobuf.Akeychat.GlobalParamsSyncRequest;
import com.asim.protobuf.Akeychat.MucRoomsSyncRequest;
import com.asim.protobuf.Akeychat.RolesSyncRequest;
import com.asim.protobuf.Akeychat.ServersSyncRequest;
import com.asim.protobuf.Akeychat.SingleObjectSyncRequest;
import com.asim.protobuf.Akeychat.TranslateInfosSyncRequest;
import com.asim.protobuf.Akeychat.UserFoldersSyncRequest;

import app.smack.Base64Codec;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AllInfoSyncIq extends BaseAkIQ {

    private static final String TAG = "j";
    /**
     * Raw SparseArray holding Long values keyed by sync type, so each get is cast back to Long.
     */
    private SparseArray syncInfos;
    private AllSyncResponse allSyncResponse;

    /**
     * True only for instances made by the map constructor; the provider's instances keep the
     * default false and so serialize rawResult instead of a request.
     */
    private boolean isRequest;
    private String rawResult;

    /**
     * Rejects a null map up front. An empty map is allowed and still produces a request carrying
     * only the current-server-info part. The target is the configured server's XMPP domain.
     */
    public AllInfoSyncIq(SparseArray<Long> versionInfos) {
        super("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync");
        if (versionInfos == null) {
            throw new IllegalArgumentException("sync info shouldnot be null");
        }
        isRequest = true;
        syncInfos = versionInfos;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag of the child element so the optElement calls below become its
        // children; optElement writes nothing when its value is null.
        xml.append(">");
        if(isRequest) {
            AllSyncRequest.Builder builder = AllSyncRequest.newBuilder();
            if (syncInfos != null) {
                for (int i = 0; i < syncInfos.size(); i++) {
                    // keys are the sync info types, values their local version codes
                    int type = syncInfos.keyAt(i);
                    // Each recognised key sets exactly one field of the request, and SparseArray
                    // keys are unique, so no field is set twice. Keys with no case here, such as
                    // 10 or 13, are skipped without error.
                    switch (type) {
                        case 1:
                            SingleObjectSyncRequest.Builder _build = SingleObjectSyncRequest.newBuilder();
                            _build.setVersioncode((Long) syncInfos.get(type));
                            builder.setMyPublicSync(_build);
                            break;
                        case 2:
                            SingleObjectSyncRequest.Builder privateBuilder = SingleObjectSyncRequest.newBuilder();
                            privateBuilder.setVersioncode((Long) syncInfos.get(type));
                            // Unlike the public sync, this one also sets the flag that incremental
                            // sync of private properties is supported.
                            privateBuilder.setSupportIncrementalSyncPrivateProperties(true);
                            builder.setMyPrivateSync(privateBuilder);
                            break;
                        case 3:
                            SingleObjectSyncRequest.Builder xm_build = SingleObjectSyncRequest.newBuilder();
                            xm_build.setVersioncode((Long) syncInfos.get(type));
                            builder.setAkeyXiaomiSync(xm_build);
                            break;
                        case 4:
                            FriendsSyncRequest.Builder fb = FriendsSyncRequest.newBuilder();
                            fb.setVersioncode((Long) syncInfos.get(type));
                            builder.setFriendsSyncRequest(fb);
                            break;
                        case 5:
                            MucRoomsSyncRequest.Builder mb = MucRoomsSyncRequest.newBuilder();
                            mb.setVersioncode((Long) syncInfos.get(type));
                            builder.setMucroomsSyncRequest(mb);
                            break;
                        case 6:
                            SingleObjectSyncRequest.Builder lb = SingleObjectSyncRequest.newBuilder();
                            lb.setVersioncode((Long) syncInfos.get(type));
                            builder.setLicenseConfigSync(lb);
                            break;
                        case 7:
                            ChannelsSyncRequest.Builder cb = ChannelsSyncRequest.newBuilder();
                            cb.setVersioncode((Long) syncInfos.get(type));
                            builder.setChannelsSync(cb);
                            break;
                        case 8:
                            GlobalParamsSyncRequest.Builder gb = GlobalParamsSyncRequest.newBuilder();
                            gb.setVersioncode((Long) syncInfos.get(type));
                            gb.setSupportDocReadOnlyInfoV2(true);
                            builder.setGlobalParamsSync(gb);
                            break;
                        case 9:
                            ServersSyncRequest.Builder sb = ServersSyncRequest.newBuilder();
                            sb.setVersioncode((Long) syncInfos.get(type));
                            builder.setServersSyncRequest(sb);
                            break;
                        case 11:
                            RolesSyncRequest.Builder rb = RolesSyncRequest.newBuilder();
                            rb.setVersioncode((Long) syncInfos.get(type));
                            builder.setRolesSyncRequest(rb);
                            break;
                        case 12:
                            FavouriteImagesSyncRequest.Builder fb1 = FavouriteImagesSyncRequest.newBuilder();
                            fb1.setVersioncode((Long) syncInfos.get(type));
                            builder.setFavouriteImagesSyncRequest(fb1);
                            break;
                        case 14:
                            // The anti-fraud part sends the interface language only; the value
                            // stored under key 14 is never read.
                            String antilang = AkeyChatUtils.getLanForInterface();
                            AntiFraudRequest.Builder afb = AntiFraudRequest.newBuilder();
                            afb.setLang(antilang);
                            builder.setAntiFraudRequest(afb);
                            break;
                        case 15:
                            TranslateInfosSyncRequest.Builder tb = TranslateInfosSyncRequest.newBuilder();
                            tb.setVersioncode((Long) syncInfos.get(type));
                            builder.setTranslateInfoRequest(tb);
                            break;
                        case 16:
                            BlockUsersSyncRequest.Builder bb = BlockUsersSyncRequest.newBuilder();
                            bb.setVersioncode((Long) syncInfos.get(type));
                            // Sends two versions: the one from the map and a second one taken from
                            // the user manager's block data.
                            bb.setUserVersionCode(UserManager.getInstance().getBlockData().getSmallVersion());
                            builder.setBlockUsersSyncRequest(bb);
                            break;
                        case 17:
                            UserFoldersSyncRequest.Builder ubuilder = UserFoldersSyncRequest.newBuilder();
                            Long cVersion = (Long) syncInfos.get(type);
                            long userVersion = AppConfigManager.getInstance().getUserFolderVersion();
                            // Both versions fall back to 0 together if either is missing or zero.
                            // For example, map value 5 with stored folder version 0 sends 0 and 0,
                            // while 5 and 7 are sent as they are. This is the only case that
                            // checks for a null map value.
                            if (cVersion == null || userVersion == 0 || cVersion == 0) {
                                ubuilder.setVersioncode(0);
                                ubuilder.setUserVersionCode(0);
                            } else {
                                ubuilder.setVersioncode(cVersion);
                                ubuilder.setUserVersionCode(userVersion);
                            }
                            builder.setUserFoldersSyncRequest(ubuilder);
                            break;
                    }
                }
                // Added once after the loop, whatever keys were present, asking for the silent
                // status along with the server info.
                CurrentServerInfoRequest.Builder cb = CurrentServerInfoRequest.newBuilder();
                cb.setNeedSlientStatus(true);
                builder.setCurrentServerInfoRequest(cb);
            }
            Log.debug(TAG, "translate all :" + builder.build());
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Reply instances echo the text they received, so serializing one reproduces the
            // result element; it is left out if nothing was parsed.
            xml.optElement("result", rawResult);
        }
        return xml;
    }

    public AllSyncResponse getmAllSyncResponse() {
        return allSyncResponse;
    }

    /**
     * Called for every text event inside the element, so a later text node replaces earlier
     * results. rawResult is stored before decoding, so the raw text survives a decode failure. Any
     * exception is printed and swallowed, which can leave allSyncResponse null or holding the
     * value from parseFrom if the later step throws.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            String Result = parser.getText();
            rawResult = Result;
            allSyncResponse = AllSyncResponse.parseFrom(Base64Codec.decode(Result));
            // The response is passed through IqResponseParamHelper together with its result field,
            // and the object it returns replaces the parsed one.
            allSyncResponse = (AllSyncResponse) IqResponseParamHelper.dealIqResponseParam(allSyncResponse.getResult(), allSyncResponse);
            Log.debug(TAG, "translate all res:" + allSyncResponse);
            Log.i(TAG, "we get result:" + ",channel ver_code:"+allSyncResponse.getChannelsSyncResponse().getVersioncode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the provider for incoming results; it sets no type, target or sync map.
     */
    public AllInfoSyncIq() {
        super("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync");
    }

    /**
     * Reads events until the closing allinfosync tag, handing each text event to parseResults; end
     * tags with other names are ignored.
     */
    public static class AllInfoSyncProvider extends IQProvider {
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            boolean done = false;
            AllInfoSyncIq allinfoIq = new AllInfoSyncIq();
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    allinfoIq.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("allinfosync")) {
                        done = true;
                    }
                }
            }
            return allinfoIq;
        }
    }
}
