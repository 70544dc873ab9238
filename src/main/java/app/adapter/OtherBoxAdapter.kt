/*
 * Shows a RecyclerView of ServerInfo entries in three row kinds, chosen by infoType: 1 is a
 * content row, 2 is a header with an add control, and any other value is a title row. A content
 * row sets its name, hint, button and intro according to the entry's status string. Its background
 * shape comes from layoutType. Tapping a content row or the header's add control opens
 * DealAddBoxActivity with the entry serialised to JSON. Both actions first call needGoOpen. While
 * AppConfigManager is not initialized, that call shows a dialog pointing to the m5MBase site and
 * blocks the launch.
 */
package app.adapter

import ak.im.module.ServerInfo
import ak.im.ui.activity.AddBoxActivity
import ak.im.ui.activity.DealAddBoxActivity
import ak.view.AKeyDialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import app.ui.util.ViewUtils
import com.google.gson.Gson
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils

class OtherBoxAdapter(content: AddBoxActivity, list: ArrayList<ServerInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the values compared against ServerInfo.status. REFUSE is the string "reject".
     * REQUEST is written onto an entry just before the deal screen is launched for it.
     */
    companion object{
        val APPLYING = "applying"
        val PENDING = "pending"
        val DONE = "done"
        val REQUEST = "request"
        val REFUSE = "reject"
    }

    private val activity: AddBoxActivity = content
    private val serverList: ArrayList<ServerInfo> = list

    var dialog: AKeyDialog? = null


    /**
     * The view type is the entry's infoType. onCreateViewHolder and onBindViewHolder must agree on
     * 1 and 2, and both treat every other value as a title row.
     */
    override fun getItemViewType(position: Int): Int {
        return serverList[position].infoType
    }

    private fun openM5mSite(v: View) {
        //open site
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // The URI is the m5MBase value from AppConfigManager, and ACTION_VIEW lets the system
        // choose an app to open it.
        intent.data = Uri.parse(AppConfigManager.getInstance().m5MBase)
        activity.startActivity(intent)
    }

    private fun dismissDialog(v: View) {
        // This is only wired to the dialog's cancel button, so the dialog field is already set
        // when it runs.
        dialog!!.dismiss()
    }

    private fun openDealActivity(info: ServerInfo, v: View) {
        // The launch is abandoned while configuration is missing, and needGoOpen has already shown
        // the dialog.
        if (needGoOpen())
            return

        val i = Intent(activity, DealAddBoxActivity::class.java)
        // The whole entry travels as a JSON string under the "server_info" key.
        i.putExtra("server_info", Gson().toJson(info))
        activity.startActivity(i)
    }

    private fun requestAddFriend(info: ServerInfo, v: View) {
        if (needGoOpen())
            return

        val i = Intent(activity, DealAddBoxActivity::class.java)
        // This changes the list's own entry, so after the deal screen opens the entry keeps
        // REQUEST as its status.
        info.status = REQUEST
        i.putExtra("server_info", Gson().toJson(info))
        activity.startActivity(i)
    }

    override fun getItemCount(): Int {
        return serverList.size
    }

    /**
     * Returns true when AppConfigManager is not initialized, after showing the dialog, and callers
     * then stop. The dialog is built on the first such call and reused afterwards. Its message
     * therefore keeps the m5MBase value read when it was built.
     */
    fun needGoOpen(): Boolean {
        if (!AppConfigManager.initialized) {
            if (dialog == null) {
                dialog = AKeyDialog(activity)

                dialog?.run {
                    setTitle(ResourceUtils.getString(activity, StringResourceIds.box_content_42))
                    setMessage(ResourceUtils.getString(
                        activity,
                        StringResourceIds.box_content_43,
                        AppConfigManager.getInstance().m5MBase
                    ))
                    setPositiveButton(
                        ResourceUtils.getString(
                            activity,
                            StringResourceIds.box_content_19
                        )
                    ) { v -> openM5mSite(v) }
                    setNegativeButton(ResourceUtils.getString(activity, StringResourceIds.cancel)) { v ->
                        dismissDialog(
                            v
                        )
                    }
                }
            }
            dialog?.show()
        }

        return !AppConfigManager.initialized
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = serverList[position]
        Log.i("OtherBoxAdapter", info.toString())
        // This branches on the same type that chose the holder in onCreateViewHolder, and the
        // casts below depend on that pairing.
        when (getItemViewType(position)) {
            1 -> {
                (holder as ContentHolder).run {
                    // The divider is shown first, because the bottom and single-card shapes below
                    // hide it again.
                    ViewUtils.visible(line)
                    // layoutType picks the card shape. 1 rounds the top, 0 is plain white, 2
                    // rounds the bottom and 3 uses shape_beep_setting, and both 2 and 3 hide the
                    // divider. Any other value leaves the inflated background as it is.
                    when (info.layoutType) {
                        1 -> {
                            layout.setBackgroundResource(
                                DrawableResources2.radius_bg_top_white
                            )
                        }

                        0 -> {
                            layout.setBackgroundColor(activity.resources.getColor(ColorRes2.white))
                        }

                        2 -> {
                            layout.setBackgroundResource(
                                DrawableResources2.radius_bg_bottom_white
                            )
                            ViewUtils.gone(line)
                        }

                        3 -> {
                            layout.setBackgroundResource(
                                DrawableResources2.shape_beep_setting
                            )
                            ViewUtils.gone(line)
                        }
                    }

                    // While applying, the name is a sentence with the server id highlighted, the
                    // hint is shown and the button is hidden.
                    if (info.status == APPLYING) {
                        nameView.text = AkeyChatUtils.addColorToStr(
                            ResourceUtils.getString(
                                activity,
                                StringResourceIds.box_content_8,
                                info.server_id
                            ), info.server_id
                        )

                        ViewUtils.visible(hint)
                        hint.text =
                            ResourceUtils.getString(activity, StringResourceIds.box_content_28)
                        ViewUtils.gone(btn)
                    } else if (info.status == PENDING) {
                        nameView.text = AkeyChatUtils.addColorToStr(
                            ResourceUtils.getString(
                                activity,
                                StringResourceIds.box_content_6,
                                info.server_id
                            ), info.server_id
                        )

                        ViewUtils.gone(hint)
                        ViewUtils.visible(btn)
                    } else if (info.status == DONE) {
                        // Once done, the plain server id is shown with no highlighting.
                        nameView.text = info.server_id

                        ViewUtils.gone(btn)
                        ViewUtils.visible(hint)

                        // Each of the four combinations of the two add-friend flags selects its
                        // own hint string. Both true, only the other side, only self, and neither
                        // are each handled.
                        hint.text = if (info.allow_other_add_friend && info.allow_self_add_friend) {
                            ResourceUtils.getString(activity, StringResourceIds.box_content_11)
                        } else if (info.allow_other_add_friend) {
                            ResourceUtils.getString(activity, StringResourceIds.box_content_13)
                        } else if (info.allow_self_add_friend) {
                            ResourceUtils.getString(activity, StringResourceIds.box_content_12)
                        } else {
                            ResourceUtils.getString(activity, StringResourceIds.box_content_27)
                        }
                    } else if(info.status == REFUSE){
                        nameView.text = AkeyChatUtils.addColorToStr(
                            ResourceUtils.getString(activity, StringResourceIds.box_content_8, info.server_id), info.server_id)

                        ViewUtils.visible(hint)
                        hint.text = ResourceUtils.getString(activity, StringResourceIds.passitive_refuse)
                        ViewUtils.gone(btn)
                        //  the reject state , no need introduce
                        ViewUtils.gone(introduceView)
                    }

                    // Every content row gets this listener whatever its status, and
                    // openDealActivity still checks configuration first.
                    layout.setOnClickListener { v -> openDealActivity(info, v) }


                    // A reject status or a null or empty description hides the intro. Otherwise
                    // it shows the description.
                    if (info.status == REFUSE || info.description == null || info.description.length == 0) {
                        ViewUtils.gone(introduceView)
                    } else {
                        ViewUtils.visible(introduceView)
                        introduceView.text = info.description
                    }
                }
            }

            2 -> {
                (holder as HeadHolder).run {
                    // The header's add control sends the entry at its own position, with its
                    // status changed to REQUEST.
                    add.setOnClickListener {
                        requestAddFriend(info, it)
                    }
                }
            }

            else -> {
                (holder as TitleHolder).run {
                    val description = info.description
                    // A title row displays the description as its text.
                    title.text = description
                }
            }
        }
        // Holders are marked non-recyclable, so each row keeps its own views. Visibility set for
        // one entry cannot carry over to another.
        holder.setIsRecyclable(false)

    }

    /**
     * viewType mirrors infoType, and any value other than 1 or 2 inflates the title layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val v = LayoutInflater.from(activity).inflate(
                    ResourceIds2.add_other_box_content,
                    parent, false
                )
                ContentHolder(v)
            }

            2 -> {
                val v = LayoutInflater.from(activity).inflate(
                    ResourceIds2.add_other_box_head,
                    parent, false
                )
                HeadHolder(v)
            }

            else -> {
                val v = LayoutInflater.from(activity).inflate(
                    ResourceIds2.add_other_box_title,
                    parent, false
                )
                TitleHolder(v)
            }
        }
    }

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(ResourceIds.title)
        val delete = itemView.findViewById<View>(ResourceIds.delete)

    }

    /**
     * layout is the row background that layoutType restyles, and line is the divider hidden for
     * bottom-shaped cards.
     */
    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val introduceView = itemView.findViewById<TextView>(ResourceIds.introduce)
        val nameView = itemView.findViewById<TextView>(ResourceIds.name)
        val hint = itemView.findViewById<TextView>(ResourceIds.hint)
        val btn = itemView.findViewById<TextView>(ResourceIds.btn)
        val layout = itemView.findViewById<LinearLayout>(ResourceIds.back)
        val line = itemView.findViewById<View>(ResourceIds.line)

    }

    inner class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val add = itemView.findViewById<View>(ResourceIds.add_box)
    }
}
