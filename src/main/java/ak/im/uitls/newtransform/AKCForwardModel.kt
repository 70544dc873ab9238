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

    fun canCreateForward(): Boolean {
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only a single int is written; createFromParcel must read exactly that much to stay in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class ForwardModelCreator : Parcelable.Creator<AKCForwardModel> {

        override fun createFromParcel(parcel: Parcel): AKCForwardModel {
            // Consumes the int written by writeToParcel; its value is not used.
            parcel.readInt()
            return AKCForwardModel()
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
    var forwarded:Map<String, Array<ChatMessage>>? = null

}
