/*
 * Shows workspace categories as a vertical list in which every row holds its own grid of apps.
 * Each category row holder builds one inner AppListAdapter and GridLayoutManager when it is
 * created. Binding a category refills that inner adapter with the category's apps, passes down the
 * shared click listener and sets the grid's column count from the category. The inner adapter
 * shows at most 8 apps while its category is folded up. Each app cell stores its app in the view
 * tag, so one listener can serve every cell.
 */
package app.adapter

import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.im.DrawableRes
import app.im.IdRes2
import app.im.LayoutRes2
import app.ui.util.ViewUtils
import im.sdk.manager.GlideImageManager

class WorkspaceAdapter(context: Context, catList: ArrayList<AKWorkspaceApplicationCategory>) : RecyclerView.Adapter<WorkspaceAdapter.CategoryViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * This is the same list object the constructor received, so refresh changes the caller's list
     * as well.
     */
    private var categories = catList
    var mClickListener: View.OnClickListener? = null
    override fun getItemCount() = categories.size

    fun notifyItemChanged(cat: AKWorkspaceApplicationCategory) {
        // indexOf compares with equals, so the category passed in should be one already held in
        // the list.
        notifyItemChanged(categories.indexOf(cat))
    }

    fun refresh(catList: ArrayList<AKWorkspaceApplicationCategory>) {
        this.categories.clear()
        this.categories.addAll(catList)
        this.notifyDataSetChanged()
    }

    fun setClickListener(mClickListener: View.OnClickListener) {
        this.mClickListener = mClickListener
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.name
        // The holder's init always installs an AppListAdapter, so the type check below passes for
        // holders made by this adapter.
        val adapter = holder.apps.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        if (adapter is AppListAdapter) {
            adapter.refresh(category)
            // This is set after refresh has called notifyDataSetChanged, and the inner rows are
            // bound on the next layout pass, so they still receive this listener.
            adapter.appClickListener = mClickListener
        }
        val layoutManager = holder.apps.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Replaces the initial 4 columns, so a category with defaultColumn 5 lays out five
            // apps per row.
            layoutManager.spanCount = category.defaultColumn
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = inflater.inflate(LayoutRes2.workspace_item, parent, false)
        return CategoryViewHolder(view)
    }

    open class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(IdRes2.tv_title)
        var foldUp: TextView = itemView.findViewById(IdRes2.tv_arrow)
        var apps: RecyclerView = itemView.findViewById(IdRes2.mRVApprovalNotification)

        init {
            apps.adapter = AppListAdapter(itemView.context, ArrayList())
            apps.layoutManager = GridLayoutManager(itemView.context, 4)
        }
    }

    open class AppListAdapter(private val context: Context, catList: ArrayList<AKExternalApp>) : RecyclerView.Adapter<AppViewHolder>() {
        private val inflater = LayoutInflater.from(context)
        private var apps = catList
        private var selectedCategory: AKWorkspaceApplicationCategory? = null
        var appClickListener: View.OnClickListener? = null

        override fun getItemCount(): Int {
            // refresh(cat) must run before the count is read, because a null category or a null
            // isFoldUp throws here. With 12 apps, unfolded shows 12 and folded shows 8; with 5
            // apps, folded still shows 5.
            return if (!selectedCategory?.isFoldUp!!) {
                apps.size
            } else {
                Math.min(8, apps.size)
            }
        }

        /**
         * Leaves selectedCategory unchanged, so the fold limit still follows the last category
         * that was set.
         */
        fun refresh(appList: List<AKExternalApp>) {
            this.apps.clear()
            this.apps.addAll(appList)
            this.notifyDataSetChanged()
        }

        fun setIcon(app: AKExternalApp, holder: AppViewHolder) {
            // appType 2 and 3 each get their own placeholder drawable, and every other type uses
            // the default app drawable.
            when (app.appType) {
                2 -> GlideImageManager.getInstance().displayImage(app.iconUrl, DrawableRes.ic_default_channel, holder.logo)
                3 -> GlideImageManager.getInstance().displayImage(app.iconUrl, DrawableRes.ic_default_bot, holder.logo)
                else -> GlideImageManager.getInstance().displayImage(app.iconUrl, DrawableRes.ic_default_app, holder.logo)
            }
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val app = apps[position]
            holder.name.text = app.name
            // The shared listener reads this tag to tell which app was tapped.
            holder.iView.tag = app
            holder.iView.setOnClickListener(appClickListener)
            // A local app that is not configured has its logo set to 32dp square and loaded from
            // its bundled resource instead of a URL.
            if (app.isLocalApp && !app.isConfigured) {
                val layoutParams = holder.logo.layoutParams
                layoutParams.width = ViewUtils.dp2px(32.0f, context)
                layoutParams.height = ViewUtils.dp2px(32.0f, context)
                holder.logo.layoutParams = layoutParams
                GlideImageManager.getInstance().displayResourceImage(holder.logo, app.iconRes)
            } else {
                setIcon(app, holder)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val view = inflater.inflate(LayoutRes2.workspace_app_item, parent, false)
            return AppViewHolder(view)
        }

        /**
         * Records the category first, so getItemCount can apply its fold state, and then copies
         * the category's apps.
         */
        fun refresh(cat: AKWorkspaceApplicationCategory) {
            this.selectedCategory = cat
            this.apps.clear()
            this.apps.addAll(cat.apps)
            notifyDataSetChanged()
        }
    }

    open class AppViewHolder(iv: View) : RecyclerView.ViewHolder(iv) {
        /**
         * The root item view is the click target that carries the app tag.
         */
        var iView = iv
        var name: TextView = iv.findViewById(IdRes2.tv_name)
        var logo: ImageView = iv.findViewById(IdRes2.iv_app_logo)

    }
}
