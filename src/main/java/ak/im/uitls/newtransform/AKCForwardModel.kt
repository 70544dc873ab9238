/*
 * Holds what is being forwarded: a description, the target peers, the content items, and the chat
 * messages already forwarded to each peer. It is moved between components as a Parcelable.
 * ForwardModelCreator must read the fields in exactly the order writeToParcel writes them. It
 * treats a count of -1 as a null list or map.
 */
package ak.im.uitls.newtransform

import ak.im.module.ChatMessage
import android.os.Parcel
import android.os.Parcelable
import app.forward.ForwardData

/**
 * 转发的model
 */
class AKCForwardModel() : Parcelable{
    var actiondescription = ""

    /**
     * Always returns false, whatever the model holds.
     */
    fun canCreateForward(): Boolean {
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the description, peers, contents (each one's type and its two contents as parcel
     * values) and forwarded messages, in the order createFromParcel reads them. A null list or
     * map is written as a count of -1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(actiondescription)
        dest.writeStringArray(peers)
        dest.writeInt(contents?.size ?: -1)
        contents?.forEach {
            dest.writeValue(it.type)
            dest.writeValue(it.origincontent)
            dest.writeValue(it.forwardcontent)
        }
        dest.writeInt(forwarded?.size ?: -1)
        forwarded?.forEach { (peer, messages) ->
            dest.writeString(peer)
            dest.writeTypedArray(messages, flags)
        }
    }

    /**
     * Rebuilds a model from a parcel. Each read mirrors one write in writeToParcel, so reordering
     * either side corrupts every later field.
     */
    class ForwardModelCreator : Parcelable.Creator<AKCForwardModel> {

        override fun createFromParcel(parcel: Parcel): AKCForwardModel {
            val model = AKCForwardModel()
            // The class loader of this class is passed to readValue so the values written with
            // writeValue can be resolved.
            val loader = AKCForwardModel::class.java.classLoader
            model.actiondescription = parcel.readString() ?: ""
            model.peers = parcel.createStringArray()
            val count = parcel.readInt()
            // A count of -1 (a null list on the writing side) leaves contents as null. A count of
            // 0 gives an empty list.
            if (count >= 0) {
                model.contents = ArrayList((0 until count).map {
                    ForwardData().apply {
                        type = parcel.readValue(loader) as NewTransformData.AKCForwardContentType?
                        origincontent = parcel.readValue(loader)
                        forwardcontent = parcel.readValue(loader)
                    }
                })
            }
            val peerCount = parcel.readInt()
            if (peerCount >= 0) {
                // For each peer, the peer name and its typed message array are read back in the
                // order they were written. The !! assertions throw if either one comes back null.
                model.forwarded = (0 until peerCount).associate { parcel.readString()!! to parcel.createTypedArray(ChatMessage.CREATOR)!! }
            }
            return model
        }

        override fun newArray(p0: Int): Array<AKCForwardModel?> {
            return arrayOfNulls(p0)
        }
    }
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<AKCForwardModel> = ForwardModelCreator()
    }
    var peers: Array<String>?= null
    var contents:ArrayList<ForwardData>?= null
    /**
     * Maps a peer to the messages forwarded to it. When null, it is parcelled as a count of -1.
     */
    var forwarded:Map<String, Array<ChatMessage>>? = null

}
