/*
 * Shows the saved accounts in a RecyclerView with two kinds of row. An entry whose unitId is null
 * or empty becomes an add-account row, and every other entry becomes an account row. When a row is
 * bound, it reads the logged-in user from UserManager to mark the active account. It also reads
 * the isDelete flag, which setDelete toggles. In delete mode a click opens the activity's delete
 * dialog. Otherwise, a click on another account clears the stored password, records that account
 * and restarts through AkeyChatUtils. The accounts list belongs to the caller, and setDelete
 * changes it in place.
 */
package app.adapter

import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.AccountInfo
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.ChangeAccountActivity
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flavor.AppFlavor
import app.ui.util.ViewUtils

class AccountListAdapter(private val activity:ChangeAccountActivity,private val accounts:ArrayList<AccountInfo>):
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * The casts below rely on getItemViewType and onCreateViewHolder applying the same unitId test,
   * so type 1 always arrives with an AccountViewHolder.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val user=UserManager.getInstance().userMe
    val info=accounts[position]
    when(getItemViewType(position)){
      1->{
        val h=holder as AccountViewHolder
        //自己登录的账号
        Log.d("lwxd",info.toString())
        h.topNameView.text=info.uName
        // When isUserPhone is set, the phone is formatted with the country name, code and region;
        // otherwise the raw phone string is shown.
        h.nameView.text=if(info.isUserPhone)AkeyChatUtils.newShowPhone(info.phone,listOf(info.countryName,info.countryCode,info.countryRegion)) else info.phone
        h.entNameView.text=info.ent.enterpriseId
        GlideImageManager.getInstance().displayAccountAvatar(info.headUrl,holder.head)
        // In delete mode the choose mark is hidden, and a click passes the bound position to the
        // activity's dialog.
        if(isDelete){
          ViewUtils.gone(holder.chooseView)
          ViewUtils.visible(holder.deleteView)
          holder.item.setOnClickListener {
                handleDeleteClick(position,it)
          }
        }else{
          ViewUtils.gone(holder.deleteView)
          // The active account is found by comparing the logged-in user's name with this entry's
          // unitId.
          if(user.name==info.unitId){
               ViewUtils.visible(holder.chooseView)
          }else{
            ViewUtils.invisible(holder.chooseView)
          }
          holder.item.setOnClickListener {
            handleChangeAccountClick(info,user,it)
          }
        }
        // View.INVISIBLE hides the enterprise layout for this flavor but keeps its space in the
        // row.
        if(AppFlavor.isFlavor("ansimixin")){
          holder.layout.visibility = View.INVISIBLE
        }
        holder.img.setImageResource(DrawableResources2.change_account_icon)
      }
      0->{
        //添加账号
        val h=holder as AddAccountViewHolder
        h.item.setOnClickListener {
          handleExitClick(it)
        }
      }
    }
  }

  /**
   * A click on the account already in use does nothing. For any other account, the password is
   * cleared and chosenAccount is set before handleRestartProgress is called with that AccountInfo.
   */
  private fun handleChangeAccountClick(info: AccountInfo, user: User, view: View) {
      if(info.unitId!=user.name) {
        AppConfigManager.getInstance().password=""
        AppConfigManager.getInstance().chosenAccount=info.unitId
        AkeyChatUtils.handleRestartProgress(activity,activity.iBaseActivity,ResourceUtils.getString(activity,StringResourceIds.settings_change_account),false,info)
      }
  }

    /**
     * Only the position and its AccountInfo are passed on; this adapter does not remove anything
     * from the list itself.
     */
    private fun handleDeleteClick(position: Int, view: View?) {
      activity.showDeleteDialog(position,accounts[position])
    }

    /**
     * Uses the same restart helper as switching accounts, but with the exit button text and a null
     * account.
     */
    private fun handleExitClick(it: View?) {
      AkeyChatUtils.handleRestartProgress(activity,activity.iBaseActivity,ResourceUtils.getString(activity,StringResourceIds.settings_exit_btn),false,null)
    }

  override fun getItemCount(): Int {
      return accounts.size
    }

  /**
   * Any entry with a null or empty unitId gets type 0, wherever it sits in the list. For example,
   * an entry with unitId "" gets 0, and one with unitId "u1" gets 1.
   */
  override fun getItemViewType(position: Int): Int {
    val isLastItem=accounts[position].unitId.isNullOrEmpty()
    return if(isLastItem) 0 else 1
  }

  /**
   * Any view type other than 1 is given the add-account layout.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val holder:RecyclerView.ViewHolder

    if(viewType==1){
        holder=AccountViewHolder(LayoutInflater.from(activity).let{ layoutInflater->
          layoutInflater.inflate(ResourceIds2.account_list_layout,parent,false)
        })
    }else{
        holder=AddAccountViewHolder(LayoutInflater.from(activity).let{ layoutInflater->
          layoutInflater.inflate(ResourceIds2.account_list_end_layout,parent,false)
        })
    }
    return holder
  }

  /**
   * This flag is read only at bind time, so a change shows only after the rows are rebound.
   */
  var isDelete=false
  /**
   * Each call flips the mode, so two calls return to switch mode. The list is refilled with the
   * same entries, and notifyDataSetChanged rebinds every row under the new mode.
   */
  fun setDelete() {
    isDelete=!isDelete
    val after=ArrayList<AccountInfo>()
    after.addAll(accounts)
    accounts.clear()
    accounts.addAll(after)
    notifyDataSetChanged()
  }

  /**
   * The views are looked up once per inflated row and reused on every bind.
   */
  inner class AccountViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
    val deleteView=itemView.findViewById<ImageView>(ResourceIds.delete)
    val chooseView=itemView.findViewById<ImageView>(ResourceIds.choose)
    val topNameView=itemView.findViewById<TextView>(ResourceIds.top)
    val nameView=itemView.findViewById<TextView>(ResourceIds.name)
    val entNameView=itemView.findViewById<TextView>(ResourceIds.ent_name)
    val item=itemView.findViewById<View>(ResourceIds.item)
    val head=itemView.findViewById<ImageView>(ResourceIds.head)
    val layout=itemView.findViewById<LinearLayout>(ResourceIds.enterprise_layout)
    val img=itemView.findViewById<ImageView>(ResourceIds.img_account)
  }

  /**
   * The add-account row exposes only its click target.
   */
  inner class AddAccountViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
    val item=itemView.findViewById<View>(ResourceIds.new_account)
  }
}
