package adapter

import ak.im.LayoutRes2
import ak.im.module.AKSessionBean
import ak.im.ui.activity.FeedSessionListActivity
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.im.ResourceIds
import im.utils.AkeyChatUtils

/**
 * Rows of the feedback sessions: the user's nickname (or id), phone and the time of the latest
 * message. A tap opens the feedback chat; in choose mode it hands the session back to the screen
 * as the chosen one instead.
 */
class FeedbackSessionAdapter(
    private val activity: FeedSessionListActivity,
    private val sessions: List<AKSessionBean>
) : RecyclerView.Adapter<FeedbackSessionAdapter.SessionHolder>() {

    private var choose = false

    fun setChoose(choose: Boolean) {
        this.choose = choose
    }

    override fun getItemCount(): Int = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionHolder {
        val view = LayoutInflater.from(activity).inflate(LayoutRes2.feedback_session_item, parent, false)
        return SessionHolder(view)
    }

    override fun onBindViewHolder(holder: SessionHolder, position: Int) {
        val session = sessions[position]
        val feedback = session.feedbackSession
        holder.name.text = if (feedback.nickName.isNullOrEmpty()) feedback.akeyId else feedback.nickName
        holder.phone.text = feedback.phone
        holder.time.text = DateFormat.format("yyyy/MM/dd HH:mm", feedback.timestamp)
        holder.itemView.setOnClickListener {
            if (choose) {
                activity.chooseFinish(arrayListOf(session.with))
            } else {
                AkeyChatUtils.startChatActivity(activity, session.with, null, "feedback", null)
            }
        }
    }

    class SessionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(ResourceIds.name)
        val phone: TextView = view.findViewById(ResourceIds.phone)
        val time: TextView = view.findViewById(ResourceIds.time)
    }
}
