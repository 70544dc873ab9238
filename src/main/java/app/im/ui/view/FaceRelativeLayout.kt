/*
 * Builds and drives a chat input bar: a text field, an emoji and sticker picker, a tool panel, a
 * voice area, a bot menu row and a hint that replaces the send area when sending is not allowed.
 * After inflation, onFinishInflate finds the child views and fills a ViewPager with grid pages of
 * emoji, with one indicator dot per page. Taps on grid items either edit the text at the cursor or
 * copy a sticker file on a background thread and post it through EventBus. refreshInputBar reads a
 * bit mask to choose which parts are shown, enabled and hinted, and initMenu, showBotMenu and
 * restoreMenu swap the input row with bot menu entries. pageViews, faceAdapters, pointViews and
 * currentPage are rebuilt together whenever a picker tab changes, and closeInput, openInput and
 * the progress dialog do nothing until setActivityContext has supplied an activity.
 */
package app.im.ui.view

import app.im.AppConstants
import app.im.R
import ak.im.module.AKBot
import ak.im.module.AKTopic
import ak.im.module.ChatEmoji
import ak.im.module.Emoticon
import im.sdk.manager.AppConfigManager
import im.sdk.manager.EmoticonManager
import ak.im.ui.activity.EmoticonManagerActivity
import ak.im.ui.activity.EmoticonManagerActivity.EmoticonTimeComparator
import ak.im.ui.activity.IBaseActivity
import im.utils.AkeyChatUtils
import im.utils.DensityUtils
import im.utils.EventBusHelper
import im.utils.FaceConversionUtil
import im.utils.FileUtil
import im.utils.ImageUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.ScreenUtils
import im.utils.StringUtils
import im.utils.TimeUtils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSONArray

import event.AddEmoticonEvent
import app.event.ToastEvent
import app.event.UrlWithHolder

import app.ui.util.gone
import app.ui.util.invisible
import app.ui.util.visible

import io.reactivex.Observable

import java.io.File

import kotlin.jvm.internal.Ref
import kotlin.math.ceil

import observer.ConsumerObserver

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import panel.ContainerViewProvider

/**
 * Acts as the item-click listener for every emoji grid page, as the click listener for the emoji
 * button, the add-more button and the text field, and as a ContainerViewProvider that hands out
 * the view with id FaceRelativeLayout.
 */
class FaceRelativeLayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attr, defStyle), AdapterView.OnItemClickListener, View.OnClickListener, ContainerViewProvider {
    companion object {
        private const val TAG = "FaceRelativeLayout"
        /**
         * Column count for the small emoji tab, used both as GridView.numColumns and to divide the
         * pager width into column widths.
         */
        private const val EMOJI_COLUMNS = 7
        /**
         * Column count for the tab opened by asimButton, whose pages are built in image mode.
         */
        private const val AK_EMOTION_COLUMNS = 6
        //default
        private const val INPUT_MODE_TEXT = 0

        /**
         * Chosen when buildFacePages is called with prepareFile true. onItemClick then inserts the
         * result of FaceConversionUtil.addFace instead of the raw emoji character.
         */
        private const val INPUT_MODE_IMG = 1
    }
    /**
     * Attached to the text field in findViews and removable through removeTopicWatcher.
     */
    private val topicWatcher = TopicHighlightWatcher(this)
    val time = 100L

    /**
     * Added in findViews and replaced by inputWatcher when removeSendPlusWatcher runs.
     */
    private val sendPlusWatcher = ToggleViewsTextWatcher(this)
    /**
     * Attached only when removeSendPlusWatcher swaps it in for sendPlusWatcher.
     */
    private val inputWatcher = EmptyTextWatcher(this)

    /**
     * Starts true, so the first refreshMenu after initMenu opens the bot menu. showBotMenu sets it
     * to true inside its posted block and restoreMenu sets it to false. The menu button reads it
     * to switch between the two states.
     */
    private var menuOpened = true

    internal var ready = true

    /**
     * Null until setActivityContext is called. While it is null, closeInput and openInput log a
     * warning and return, and prepareEmoticonFile shows no progress dialog.
     */
    private var activity: Activity? = null

    private var mContainerView: View? = null
    private var facePager: ViewPager? = null
    /**
     * 用户互动性界面
     */
    private var chatUtilGrid: ChatUtilGridView? = null
    /**
     * 表情列表
     */
    private var pageViews: ArrayList<View>? = null
    /**
     * 当前表情页编号
     */
    private var currentPage = 0

    /**
     * 滚动条
     */
    private var pointContainer: LinearLayout? = null
    /**
     * 滚动条图片控制数量
     */
    private var pointViews: ArrayList<ImageView>? = null
    /**
     * 表情选择界面
     */
    private var faceChooseLayout: View? = null
    /**
     * 工具选择界面
     */
    private var addOperationLayout: View? = null
    /**
     * edittext 控制器
     */
    private var inputEditText: ChatTextInputET? = null
    /**
     * 表情适配器集合;
     */
    private var faceAdapters: ArrayList<EmojiAdapter>? = null
    private var emojiButton: ImageButton? = null
    private var asimButton: ImageButton? = null
    internal var addMoreBtn: ImageView? = null
    private var emojiBtn: ImageView? = null
    private var imageSmlBtn: ImageView? = null
    private var photoSmlBtn: ImageView? = null
    private var videoSmlBtn: ImageView? = null
    private var destroyBtn: ImageView? = null
    private var noShotIcon: ImageView? = null
    private var topicRecyclerView: RecyclerView? = null
    private var voiceLayout: View? = null
    private var onlyReadIcon: ImageView? = null
    private var sendLayout: View? = null
    internal var normalSendBtn: View? = null
    private var sendPlusLayout: RelativeLayout? = null
    private var emoticonSetBtn: ImageView? = null
    private var emoticonImg: ImageView? = null
    private var satelliteView: View? = null
    private var satelliteAutoSendIcon: ImageView? = null
    private var satelliteInfoIcon: ImageView? = null
    private var satelliteSendIcon: ImageView? = null
    private var groupModeHint: TextView? = null
    private var satelliteSignalIcon: ImageView? = null
    private var smallToolBar: View? = null
    private var topicAdapter: TopicListAdapter? = null
    private var satelliteSignalListener: OnClickListener? = null
    private var topicClickListener: OnClickListener? = null
    private var satelliteInfoListener: OnClickListener? = null
    private var satelliteSendListener: OnClickListener? = null
    private var botMenu: JSONArray? = null
    private var satelliteAutoSendListener: OnClickListener? = null
    private var menuBtn: ImageView? = null
    private var audioView: ImageView? = null
    private var menuDivider: View? = null
    private var currentTab = 0
    private var emoticonGroups: List<List<ChatEmoji>>? = null
    private var faceGroups: List<List<ChatEmoji>>? = null
    private var activityWith: String? = null
    private var topicDisposable: ConsumerObserver<ArrayList<AKTopic>>? = null
    private var mimoTalkHintView: TextView? = null
    private var facePageListener: ViewPager.OnPageChangeListener? = null

    /**
     * Decides how onItemClick inserts a tapped emoji. Set by buildFacePages and left unchanged
     * when the sticker tab is built.
     */
    private var inputMode = INPUT_MODE_TEXT
    /**
     * Dereferences emojiBtn, photoSmlBtn, videoSmlBtn, onlyReadIcon, inputEditText and addMoreBtn
     * with !!, so all of them must exist in the inflated layout. refreshInputBar calls it in audio
     * mode to grey out the controls at half alpha.
     */
    private fun disableInput() {
        emojiBtn!!.isEnabled = false
        photoSmlBtn!!.isEnabled = false
        videoSmlBtn!!.isEnabled = false
        imageSmlBtn?.isEnabled = false
        onlyReadIcon!!.isEnabled = false
        inputEditText!!.isEnabled = false
        addMoreBtn?.isEnabled = false
        normalSendBtn?.isEnabled = false
        inputEditText!!.alpha = 0.5f
        emojiBtn!!.alpha = 0.5f
        addMoreBtn!!.alpha = 0.5f
        photoSmlBtn!!.alpha = 0.5f
        videoSmlBtn!!.alpha = 0.5f
        imageSmlBtn?.alpha = 0.5f
        onlyReadIcon!!.alpha = 0.5f
    }

    /**
     * Null-tolerant reverse of disableInput, restoring enabled state and full alpha on the same
     * controls.
     */
    private fun enableInput() {
        emojiBtn?.isEnabled = true
        photoSmlBtn?.isEnabled = true
        videoSmlBtn?.isEnabled = true
        imageSmlBtn?.isEnabled = true
        onlyReadIcon?.isEnabled = true
        inputEditText?.isEnabled = true
        addMoreBtn?.isEnabled = true
        normalSendBtn?.isEnabled = true

        inputEditText?.alpha = 1f
        emojiBtn?.alpha = 1f
        addMoreBtn?.alpha = 1f
        photoSmlBtn?.alpha = 1f
        videoSmlBtn?.alpha = 1f
        imageSmlBtn?.alpha = 1f
        onlyReadIcon?.alpha = 1f
    }

    /**
     * Reads and writes the same field that initMenu reassigns to chat_voice_btn, so a value set
     * here is replaced when a bot menu is installed.
     */
    var mAudioView: ImageView?
        get() = audioView
        set(l) {
            audioView = l
        }

    /**
     * Must run after findSatelliteViews, because the click listeners for emoticonImg and
     * emoticonSetBtn are attached here and those fields are assigned there. In the other order,
     * both null checks fail and the sticker tab and settings button would get no listener.
     */
    private fun findViews() {
        mContainerView = findViewById(R.id.FaceRelativeLayout)
        facePager = findViewById(R.id.vp_contains)
        inputEditText = findViewById(R.id.chat_content)
        pointContainer = findViewById(R.id.iv_image)
        emojiButton = findViewById(R.id.iv_emoji_image)
        asimButton = findViewById(R.id.iv_asim_image)

        // Emoji tab: highlights this button, rebuilds the pages from faceGroups with seven columns
        // in text mode, and records tab 0.
        if (emojiButton != null) {
            emojiButton!!.setOnClickListener { v ->
                asimButton!!.setBackgroundColor(resources.getColor(R.color.transparent))
                emojiButton!!.setBackgroundColor(resources.getColor(R.color.linegray))
                emoticonImg!!.setBackgroundColor(resources.getColor(R.color.transparent))

                // The order matters. buildPointViews sizes the dots from the pageViews that
                // buildFacePages has just created, and setupFacePager resets currentPage to 0 to
                // match the first dot, which is drawn selected.
                buildFacePages(faceGroups, EMOJI_COLUMNS, false)
                //构建小点点
                buildPointViews()
                //初始化ViewPager
                setupFacePager()

                currentTab = 0
            }
        }
        if (asimButton != null) {
            asimButton!!.setOnClickListener { v ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    asimButton!!.setBackgroundColor(resources.getColor(R.color.linegray, null))
                    emojiButton!!.setBackgroundColor(resources.getColor(R.color.transparent, null))
                } else {
                    asimButton!!.setBackgroundColor(resources.getColor(R.color.linegray))
                    emojiButton!!.setBackgroundColor(resources.getColor(R.color.transparent))
                }
                emoticonImg!!.setBackgroundColor(resources.getColor(R.color.transparent))

                // Second tab: six columns with prepareFile true, which switches inputMode to image
                // mode and lets the adapter prepare files. The tab is recorded as 1.
                buildFacePages(emoticonGroups, AK_EMOTION_COLUMNS, true)
                //构建小点点
                buildPointViews()
                //初始化ViewPager
                setupFacePager()

                currentTab = 1
            }
        }

        // Third tab: sticker pages. refreshEmoticon rebuilds them only while currentTab is 2.
        emoticonImg?.setOnClickListener { v ->
            initEmoticon()
            currentTab = 2
        }
        if (emoticonSetBtn != null) {
            // Opens EmoticonManagerActivity from the settings button and first clears that
            // button's long-click listener.
            emoticonSetBtn!!.setOnClickListener { v ->
                emoticonSetBtn?.setOnLongClickListener(null)
                context.startActivity(Intent(context, EmoticonManagerActivity::class.java))
            }
        }

        // The lookups from here on do not depend on the satellite views found earlier.
        faceChooseLayout = findViewById(R.id.ll_facechoose)
        addOperationLayout = findViewById(R.id.ll_add_operation)
        addMoreBtn = findViewById(R.id.chat_add_more_btn)
        addMoreBtn?.setOnClickListener(this)
        emojiBtn = findViewById(R.id.chat_emoji_btn)
        emojiBtn?.setOnClickListener(this)
        voiceLayout = findViewById(R.id.ll_voice)
        normalSendBtn = findViewById(R.id.chat_normal_sendbtn)
        sendPlusLayout = findViewById(R.id.send_plus_layout)
        groupModeHint = findViewById(R.id.tv_group_mode_hint)
        smallToolBar = findViewById(R.id.small_tool_bar)
        sendLayout = findViewById(R.id.ll_send_layout)
        imageSmlBtn = findViewById(R.id.image_sml_btn)
        photoSmlBtn = findViewById(R.id.photo_sml_btn)
        videoSmlBtn = findViewById(R.id.video_sml_btn)
        onlyReadIcon = findViewById(R.id.iv_only_read)
        destroyBtn = findViewById(R.id.destroy_btn)
        noShotIcon = findViewById(R.id.iv_noshot)
        topicRecyclerView = findViewById(R.id.rv_topic_view)
        mimoTalkHintView = findViewById(R.id.mimoTalkHintTV)

        // A tap on the text field goes to the chat_content branch of onClick, which closes all
        // picker panels.
        inputEditText?.let {
            it.setOnClickListener(this)
            it.addTextChangedListener(topicWatcher)
            it.addTextChangedListener(sendPlusWatcher)
        }
        // Uses the same id as addOperationLayout, so both fields hold the same view, as a
        // ChatUtilGridView and as a plain View.
        chatUtilGrid = findViewById<ChatUtilGridView>(R.id.ll_add_operation)
        // Hidden by default. switchToMimoTalkView and hideAddMoreView are the only places that
        // change it afterwards.
        mimoTalkHintView.gone()
    }

    private fun findSatelliteViews() {
        satelliteView = findViewById(R.id.mIncludeSatellite)


        satelliteAutoSendIcon = findViewById(R.id.mIVAutoSend)

        satelliteInfoIcon = findViewById(R.id.mIVInfo)
        satelliteSendIcon = findViewById(R.id.mIVSend)
        satelliteSignalIcon = findViewById(R.id.mIVSignal)
        emoticonSetBtn = findViewById(R.id.emoticon_set)
        emoticonImg = findViewById(R.id.iv_emoticon_img)
    }

    /**
     * 初始化表情数据
     */
    private fun loadFaceGroups() {
        // Reads the smiley pages. If the list is null or empty, it calls initAKEmotionData once
        // and reads them again.
        emoticonGroups = FaceConversionUtil.smileyPages as List<List<ChatEmoji>>

        val g = emoticonGroups
        if (g != null) {
            if (g.isEmpty()) {
                FaceConversionUtil.initAKEmotionData()
                emoticonGroups = FaceConversionUtil.smileyPages as List<List<ChatEmoji>>
            }
        } else {
            FaceConversionUtil.initAKEmotionData()
            emoticonGroups = FaceConversionUtil.smileyPages as List<List<ChatEmoji>>
        }
        // initViews runs loadEmojiGroups first and this method second, so after startup the pager
        // tag holds emoticonGroups. ensureFaceGroups reads that tag as its fallback.
        facePager?.tag = emoticonGroups
    }

    /**
     * 初始化小表情数据
     */
    private fun loadEmojiGroups() {
        // Same load-or-initialise pattern as loadFaceGroups, but for akeyPages, which become the
        // emoji tab's data.
        faceGroups = FaceConversionUtil.akeyPages as List<List<ChatEmoji>>

        val g = faceGroups
        if (g != null) {
            if (g.isEmpty()) {
                FaceConversionUtil.initAKEmotionData()
                faceGroups = FaceConversionUtil.akeyPages as List<List<ChatEmoji>>
            }
        } else {
            FaceConversionUtil.initAKEmotionData()
            faceGroups = FaceConversionUtil.akeyPages as List<List<ChatEmoji>>
        }
        // This tag is overwritten by loadFaceGroups right after initViews calls this method.
        facePager?.tag = faceGroups
    }

    /**
     * 构建页面指示点
     */
    private fun buildPointViews() {
        // Creates one dot per entry in pageViews and selects the first, so a page-building method
        // must run first. pageViews is dereferenced with !!.
        pointViews = ArrayList()
        pointContainer?.removeAllViews()
        for (i in pageViews!!.indices) {
            val pointView = ImageView(context)
            pointView.setBackgroundResource(R.drawable.moon_page_unselected)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            pointContainer?.addView(pointView, params)
            // Only index 0 starts selected, matching setupFacePager, which always returns the
            // pager to page 0.
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.moon_page_selected)
            }
            pointViews?.add(pointView)
        }
    }

    /**
     * 填充表情页
     */
    private fun buildFacePages(list: List<List<ChatEmoji>>?, columns: Int, prepareFile: Boolean) {
        // Image mode makes onItemClick insert the FaceConversionUtil.addFace result instead of the
        // plain character.
        inputMode = if (prepareFile) {
            INPUT_MODE_IMG
        } else {
            INPUT_MODE_TEXT
        }
        pageViews = ArrayList()
        faceAdapters = ArrayList()
        // Its Boolean result is ignored here. The loop below iterates the list argument, which
        // must be non-null.
        ensureFaceGroups()
        // Each inner list becomes one GridView page with its own EmojiAdapter, and adapters are
        // stored in page order so faceAdapters[currentPage] matches the visible grid.
        for (element in list!!) {
            val view = GridView(context)
            // The adapter receives the pager's current width, and facePager must already be found
            // because it is dereferenced with !!.
            val adapter = EmojiAdapter(view.context, element, facePager!!.width, prepareFile)
            faceAdapters!!.add(adapter)
            view.adapter = adapter
            view.onItemClickListener = this
            // A long press on the delete key clears the whole text field. The item is looked up
            // through faceAdapters[currentPage], which onPageSelected keeps in step with the
            // visible page.
            view.setOnItemLongClickListener { _, _, position, _ ->
                val pageAdapter = faceAdapters!![currentPage]
                val emoji = pageAdapter.getItem(position) as ChatEmoji

                if (emoji.id == R.drawable.emoji_delete_default) {
                    inputEditText!!.setText(null)
                }
                true
            }
            view.numColumns = columns
            view.setBackgroundColor(Color.TRANSPARENT)
            // Integer division sets the column width. Example: a 1080 px pager with 7 columns
            // gives 154 px columns, and the remaining 2 px are absorbed by STRETCH_COLUMN_WIDTH.
            view.columnWidth = facePager!!.width / columns
            view.horizontalSpacing = 1
            view.verticalSpacing = 1
            view.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            view.cacheColorHint = 0
            view.selector = ColorDrawable(Color.TRANSPARENT)
            view.layoutParams = LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)
            view.gravity = Gravity.CENTER
            pageViews!!.add(view)
        }


    }

    /**
     * Returns true only when faceGroups already holds entries. Otherwise it refills faceGroups
     * from the pager tag when that tag is a List, and returns false in both remaining cases.
     */
    private fun ensureFaceGroups(): Boolean {
        if (faceGroups != null && !faceGroups.isNullOrEmpty()) {
            return true
        }
        // filterIsInstance keeps only elements that are List instances. Generic element types are
        // erased, so ChatEmoji is not checked at runtime.
        if (facePager != null && facePager!!.tag is List<*>) {
            val tagGroups = facePager!!.tag as List<*>
            faceGroups = tagGroups
                    .filterIsInstance<List<ChatEmoji>>()
            return false
        }
        return false
    }

    /**
     * 填充表情页
     */
    private fun buildEmoticonPages() {
        // Builds the sticker tab. It takes the current emoticons, sorts them with
        // EmoticonTimeComparator, puts an add tile in front when there are fewer than 100, and
        // splits the items into ten-item pages shown in five columns.
        pageViews = ArrayList()
        faceAdapters = ArrayList()
        val emoticons = ArrayList<Emoticon>()
        // Placeholder for the add tile. Its time field holds a mipmap id and its id is left as the
        // default, which the click handler uses to recognise it.
        val add = Emoticon()
        add.time = R.mipmap.emoticon_add.toLong()
        emoticons.addAll(EmoticonManager.instance.currentEmoticon.values)
        // Sorting is skipped for zero or one item.
        if (emoticons.size > 1) {
            emoticons.sortWith(EmoticonTimeComparator())
        }
        // The add tile is dropped once 100 stickers exist. Example: 99 stored stickers give 100
        // items including the tile, or ten pages, while 100 stored stickers give 100 items with no
        // tile.
        if (emoticons.size < 100) {
            emoticons.add(0, add)
        }
        val realEmotions = ArrayList<ArrayList<Emoticon>>()
        val size = emoticons.size
        // Guards the paging below against an empty list.
        if (size <= 0) return
        // Pages hold ten items each. Example: 25 items give ceil(25 / 10) = 3 pages, covering
        // indexes 0-9, 10-19 and 20-24.
        val count = size.toDouble() / 10
        val pageCount = ceil(count).toInt()
        var start = 0
        // For each page after the first, start moves forward by ten. end is start + 9, cut back to
        // the last index.
        for (i in 1..pageCount) {
            if (i != 1) {
                start = start + 10
            }
            var end = start + 9
            if (end >= size) {
                end = size - 1
            }
            Log.d(TAG, "start : $start , end : $end")
            val page = ArrayList<Emoticon>()
            // The range is inclusive, so end - start + 1 items are copied. Example: start 20 and
            // end 24 copy five items.
            for (j in 0..(end - start)) {
                page.add(emoticons[start + j])
            }
            Log.d(TAG, "page $i emoticon size is " + page.size)
            realEmotions.add(page)
        }
        // Sticker grids are not added to faceAdapters, so onItemClick, which reads that list, is
        // not wired to these pages. Each grid gets its own listener below instead.
        for (element in 0 until realEmotions.size) {
            val view = GridView(context)
            val adapter = EmoticonAdapter(realEmotions[element], view.context)
            view.adapter = adapter
            // Five columns across a ten-item page give two rows.
            view.numColumns = 5
            view.setBackgroundColor(Color.TRANSPARENT)
            view.columnWidth = facePager!!.width / 5
            view.horizontalSpacing = 1
            view.verticalSpacing = 1
            view.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            view.cacheColorHint = 0
            view.selector = ColorDrawable(Color.TRANSPARENT)
            view.layoutParams = LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)
            view.gravity = Gravity.CENTER
            pageViews!!.add(view)
            // Copies the page index into a local so each grid's listener reads its own page list
            // rather than the pager's currentPage.
            val k = element
            // Only position 0 with a null or empty id counts as the add tile. On later pages,
            // position 0 is a real sticker with an id and is sent normally.
            view.onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view1: View?, i: Int, l: Long ->
                val emoticon = realEmotions[k][i]
                //点击的是表情添加
                if (i == 0 && (emoticon.id == null || emoticon.id.isEmpty()))
                    // Another component is expected to handle adding a sticker. This view only
                    // posts the event.
                    EventBusHelper.sendEvent(AddEmoticonEvent())
                else
                    prepareEmoticonFile(emoticon)
            }
        }
    }

    /**
     * 初始化数据
     */
    private fun initViews() {
        // Satellite views must be found before findViews attaches listeners to emoticonImg and
        // emoticonSetBtn, both of which are assigned there.
        findSatelliteViews()
        findViews()
        //初始化表情
        loadEmojiGroups()
        // loadFaceGroups runs second, so the pager tag ends up holding its data. The emoji tab is
        // then built from faceGroups.
        loadFaceGroups()
        //填充表情页
        buildFacePages(faceGroups, EMOJI_COLUMNS, false)
        //构建小点点
        buildPointViews()
        //初始化ViewPager
        setupFacePager()
    }

    /**
     * Child views exist only after inflation finishes, so every lookup and the first page build
     * happen here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        Log.w(TAG, "onFinishInflate")

        initViews()
    }

    /**
     * Public so refreshEmoticon and the tab button can rebuild the sticker tab. It highlights the
     * sticker tab, clears the other two tabs' backgrounds, then rebuilds pages, dots and pager in
     * the required order.
     */
    fun initEmoticon() {
        asimButton!!.setBackgroundColor(resources.getColor(R.color.transparent))
        emojiButton!!.setBackgroundColor(resources.getColor(R.color.transparent))
        emoticonImg!!.setBackgroundColor(resources.getColor(R.color.linegray))

        buildEmoticonPages()
        //构建小点点
        buildPointViews()
        //初始化ViewPager
        setupFacePager()
    }

    /**
     * 填充面页
     */
    private fun setupFacePager() {
        // Each rebuild installs a new pager adapter over the current pageViews and jumps back to
        // page 0, so currentPage and the first dot agree.
        facePager?.adapter = ViewListPagerAdapter(pageViews)
        facePager?.currentItem = 0
        currentPage = 0
        // The previous listener is removed before a new one is added. Without this, every tab
        // switch would leave another listener firing onPageSelected.
        facePageListener?.let { facePager?.removeOnPageChangeListener(it) }
        facePageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // currentPage is what onItemClick and the long-press handler use to pick the right
            // adapter.
            override fun onPageSelected(position: Int) {
                currentPage = position
                drawPoint(position)
                // drawPoint has already marked this dot, so this repeats the selected background
                // for the same position.
                pointViews!![position].setBackgroundResource(R.drawable.moon_page_selected)
            }

        }
        facePager?.addOnPageChangeListener(facePageListener!!)
    }

    /**
     * 绘制页面指示点
     *
     * @param position 当前页
     */
    fun drawPoint(position: Int) {
        // Marks exactly one dot as selected, the one equal to position, and resets all others.
        // pointViews must exist.
        for (i in pointViews!!.indices) {
            if (position == i) {
                pointViews!![i].setBackgroundResource(R.drawable.moon_page_selected)
            } else {
                pointViews!![i].setBackgroundResource(R.drawable.moon_page_unselected)
            }
        }
    }

    /**
     * Rebuilds stickers only when the sticker tab is showing, so a change made elsewhere does not
     * replace the emoji pages.
     */
    fun refreshEmoticon() {
        if (currentTab == 2)
            initEmoticon()
    }

    /**
     * 点击表情
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The item is taken from the adapter of the visible page, which assumes the tapped grid
        // belongs to faceAdapters and is the current page.
        val adapter = faceAdapters!![currentPage]
        val valueBean = adapter.getItem(position) as ChatEmoji?
        if (valueBean!!.id == R.drawable.emoji_delete_default) {
            val selection = inputEditText!!.selectionStart
            val text = inputEditText!!.text
            if (selection > 0) {
                // A single remaining character is cleared by replacing the whole text.
                if (text!!.length == 1) {
                    inputEditText!!.setText("")
                } else {
                    // start is the index of the character just before the cursor, and the checks
                    // below decide how far back to delete from it.
                    val start = selection - 1

                    val selectStr = text.subSequence(start, selection)// 为一个]符号
                    val selectSubStart = 0
                    val selectSubStr = text.subSequence(selectSubStart, selection)// 为最前面
                    // If the character before the cursor is ], the text back to the last [ before
                    // the cursor is removed. Example: "hi[smile]" with the cursor at 9 finds [ at
                    // 2 and deletes 2..9, leaving "hi".
                    if ("]".contentEquals(selectStr)) {
                        var lastSubStart = selectSubStr.toString().lastIndexOf("[")
                        // With no [ before the cursor, the deletion starts at 0, so everything up
                        // to the cursor is removed.
                        if (lastSubStart == -1)
                            lastSubStart = 0
                        inputEditText!!.text!!.delete(lastSubStart, selection)
                    } else {
                        // When the cursor is at 1, lastSubStart is -1, so Math.max clamps it to 0
                        // and only the one existing character is examined.
                        val lastSubStart = selection - 2
                        val lastTwoWord = text.subSequence(Math.max(lastSubStart, 0), selection)
                        // If FaceConversionUtil.isAkeyEmotion accepts the two characters before
                        // the cursor, both are removed. Otherwise only the single character before
                        // the cursor is removed.
                        if (FaceConversionUtil.isAkeyEmotion(lastTwoWord.toString())) {
                            inputEditText!!.text!!.delete(Math.max(lastSubStart, 0), selection)
                        } else {
                            inputEditText!!.text!!.delete(Math.max(start, 0), selection)
                        }
                    }
                }
            }
            return
        }
        // Items with an empty character insert nothing.
        if (!TextUtils.isEmpty(valueBean.character)) {
            val currentSelection = inputEditText!!.selectionStart
            // Text mode inserts the raw character at the cursor, and image mode inserts whatever
            // FaceConversionUtil.addFace returns.
            if (inputMode == INPUT_MODE_TEXT) {
                if (currentSelection > 0) {
                    // The limit is five times contentSizeLimit and is checked only when the cursor
                    // is past 0. Example: a limit of 1000 caps at 5000, so a three-character emoji
                    // at cursor 4998 gives 5001 and is ignored.
                    if (currentSelection + valueBean.character.length > AppConfigManager.getInstance().contentSizeLimit() * 5) {
                        return
                    }
                    inputEditText!!.text!!.insert(currentSelection, valueBean.character)
                } else {
                    inputEditText!!.text!!.insert(0, valueBean.character)
                }
            } else if (inputMode == INPUT_MODE_IMG) {
                // The length check below still measures the raw character, not the length of
                // imgFlag.
                val imgFlag = FaceConversionUtil.addFace(context, valueBean.id,
                        valueBean.character)
                if (currentSelection > 0) {
                    if (currentSelection + valueBean.character.length > AppConfigManager.getInstance().contentSizeLimit() * 5) {
                        return
                    }
                    inputEditText!!.text!!.insert(currentSelection, imgFlag)
                } else {
                    inputEditText!!.text!!.insert(0, imgFlag)
                }
            }
        }

    }

    /**
     * A null source is ignored. Each emitted list goes to refreshTopics, and it!! throws if the
     * source emits null.
     */
    fun addTopicObserver(topicListObserver: Observable<ArrayList<AKTopic>>?) {
        if (null == topicListObserver) return
        // The field keeps only the newest consumer, and destroy disposes whichever consumer is
        // stored at that time.
        topicDisposable = ConsumerObserver { this@FaceRelativeLayout.refreshTopics(it!!) }
        topicListObserver.subscribe(topicDisposable!!)
    }

    /**
     * Only the topic subscription is released here. Watchers and listeners stay attached.
     */
    fun destroy() {
        topicDisposable?.dispose()
    }

    /**
     * Requires inputEditText, which is dereferenced with !!.
     */
    fun removeTopicWatcher() {
        inputEditText!!.removeTextChangedListener(topicWatcher)
    }

    /**
     * Swaps the watchers so the send-plus toggling stops and inputWatcher takes over.
     */
    fun removeSendPlusWatcher() {
        inputEditText!!.removeTextChangedListener(sendPlusWatcher)
        inputEditText?.addTextChangedListener(inputWatcher)
    }

    /**
     * 隐藏发送栏、语音、表情、工具及话题
     */
    private fun hideSendLayoutAndTopics() {

        // Hides the send row, the toolbar, voice, hints, tool panel and picker, and also empties
        // the topic list.
        sendLayout.gone()
        smallToolBar.gone()
        voiceLayout?.gone()
        findViewById<View>(R.id.tv_hint)?.gone()
        findViewById<View>(R.id.iv_hint)?.gone()
        addOperationLayout?.gone()
        faceChooseLayout?.gone()
        // An empty list sets the topic list back to wrap-content height and clears its data.
        refreshTopics(arrayListOf())
    }


    /**
     * True shows the MimoTalk operations in the tool grid together with the hint text. False
     * restores the normal operations and hides both.
     */
    fun switchToMimoTalkView(isMimoTalk: Boolean) {
        if (isMimoTalk) {
            chatUtilGrid?.showMimoTalkOp()
            chatUtilGrid.visible()
            mimoTalkHintView.visible()
        } else {
            chatUtilGrid?.showNormalOp()
            mimoTalkHintView.gone()
            chatUtilGrid.gone()
        }
    }


    /**
     * Closes the tool panel and emoji picker and clears topics, but leaves sendLayout and
     * smallToolBar as they are.
     */
    private fun hideSendLayout() {
        addOperationLayout?.gone()
        hideFaceChooseLayout()
        refreshTopics(arrayListOf())
    }

    private fun hideFaceChooseLayout() {
        faceChooseLayout.gone()
    }

    /**
     * Returns true only when it actually closed a visible picker, so callers can tell whether
     * anything changed.
     */
    fun hideFaceView(): Boolean {
        if (faceChooseLayout!!.visibility == View.VISIBLE) {
            hideFaceChooseLayout()
            return true

        }
        return false
    }

    fun hideEmotionView() {
        emoticonImg.gone()
        emoticonSetBtn.gone()
    }

    /**
     * Both checks dereference their panel with !!, so the panels must be present in the layout.
     */
    fun isFaceViewVisible(): Boolean = faceChooseLayout!!.visibility == View.VISIBLE

    fun isAddMoreViewVisible(): Boolean = addOperationLayout!!.visibility == View.VISIBLE


    fun isVoiceViewVisible() = voiceLayout?.visibility == View.VISIBLE

    /**
     * Focus is dropped only when the field is empty, so typed text keeps its cursor after the
     * voice area closes.
     */
    fun hideVoiceView(): Boolean {
        if (voiceLayout != null && voiceLayout?.visibility == View.VISIBLE) {
            voiceLayout?.gone()
            // TextUtils.isEmpty treats both null and empty text as empty.
            if (TextUtils.isEmpty(inputEditText?.text)) {
                inputEditText?.clearFocus()
            }

            return true
        }


        return false
    }

    /**
     * Each panel button closes the keyboard and the other panels before toggling its own panel, so
     * at most one of picker, tools and voice stays open.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The emoji picker keeps focus on the text field, while the tool panel clears it.
            R.id.chat_emoji_btn -> {
                closeInput()
                hideVoiceView()
                hideAddMoreView()
                if (faceChooseLayout!!.visibility == View.VISIBLE) {
                    faceChooseLayout!!.gone()
                } else {
                    faceChooseLayout!!.visible()
                    // The broadcast goes out only when a panel opens, not when it closes.
                    context.sendBroadcast(Intent(AppConstants.positioningMsgListViewAction))
                }
                inputEditText?.requestFocus()
            }

            // Same toggle as the emoji branch, but for the tool panel, and focus is cleared
            // afterwards.
            R.id.chat_add_more_btn -> {
                closeInput()
                hideFaceView()
                hideVoiceView()
                if (addOperationLayout!!.visibility == View.VISIBLE) {
                    addOperationLayout!!.gone()
                } else {
                    addOperationLayout!!.visible()
                    context.sendBroadcast(Intent(AppConstants.positioningMsgListViewAction))
                }
                inputEditText?.clearFocus()
            }

            // Tapping the text field closes every panel and gives it focus, which makes room for
            // the keyboard.
            R.id.chat_content -> {
                hideFaceView()
                hideAddMoreView()
                hideVoiceView()
                inputEditText?.requestFocus()
            }
        }
    }

    /**
     * Returns the view with id FaceRelativeLayout found in findViews, or null if the layout has
     * none.
     */
    override fun getContainerView(): View? = mContainerView
    /**
     * 动态隐藏软键盘
     */
    fun closeInput() {
        // Needs an activity from setActivityContext. It hides the keyboard using the window token
        // of whichever view has focus.
        val activity = activity
        if (activity == null) {
            Log.w(TAG, "illegal activity")
            return
        }
        val imm = activity
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // If nothing has focus there is no token, and the call is skipped.
        if (activity.currentFocus != null) {
            imm.hideSoftInputFromWindow(activity
                    .currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 显示软键盘
     */
    fun openInput(editText: View?) {
        // Nothing happens if the activity is missing, the view is null, or the activity has no
        // focused view.
        val activity = activity
        if (activity == null || editText == null) {
            Log.w(TAG, "illegal activity")
            return
        }
        val imm = activity
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags value 0 requests the keyboard with no extra behaviour.
        if (activity.currentFocus != null) {
            imm.showSoftInput(editText, 0)
        }
    }

    /**
     * Must be called before closeInput, openInput or prepareEmoticonFile can reach the activity.
     */
    fun setActivityContext(l: Activity) {
        this.activity = l
    }

    /**
     * The value is sent with each prepared sticker in the UrlWithHolder event. When it is unset,
     * an empty value is sent instead.
     */
    fun setActivityWith(with: String) {
        this.activityWith = with
    }

    fun getSatelliteAutoSendListener(): OnClickListener? = satelliteAutoSendListener

    fun getSatelliteInfoListener(): OnClickListener? = satelliteInfoListener

    fun getSatelliteSendListener(): OnClickListener? = satelliteSendListener

    fun getSatelliteSignalListener(): OnClickListener? = satelliteSignalListener

    /**
     * These setters put the listener straight onto the icon found in findSatelliteViews and do
     * nothing if that icon is missing.
     */
    fun setSatelliteInfoListener(mInfo: OnClickListener?) {
        this.satelliteInfoIcon?.setOnClickListener(mInfo)
    }

    fun setSatelliteSignalListener(mSignal: OnClickListener?) {
        this.satelliteSignalIcon?.setOnClickListener(mSignal)
    }

    fun setSatelliteSendListener(mSend: OnClickListener?) {
        this.satelliteSendIcon?.setOnClickListener(mSend)
    }

    fun setSatelliteAutoSendListener(mAutoSend: OnClickListener?) {
        this.satelliteAutoSendIcon?.setOnClickListener(mAutoSend)
    }


    /**
     * Read only when refreshTopics first creates the adapter, so it has to be set before the first
     * topic list arrives to take effect.
     */
    fun setTopicClickListener(l: OnClickListener) {
        this.topicClickListener = l
    }

    /**
     * Hides the toolbar and sticker controls, moves the text field to inputWatcher, and hides the
     * add-more button.
     */
    fun aiBotHide() {
        this.smallToolBar.gone()
        hideEmotionView()
        removeSendPlusWatcher()
        this.addMoreBtn.gone()
    }

    /**
     * Lays out the second-row tool icons by conversation type. Each matching branch fixes width
     * and margins in place and clears weight. Any other type leaves the layout untouched.
     */
    fun handleSecondLineToolIcon(type: String) {
        val iconWidth = this.resources.getDimensionPixelSize(R.dimen.chat_bar_circle_icon_width)
        val sw = ScreenUtils.screenWidth()


        when (type) {
            "single", "group", "ak_broadcast" -> {
                // Splits the screen into six equal slots and centres an icon in each. Example: a
                // 1080 px screen with 120 px icons gives (180 - 120) >> 1 = 30 px on each side,
                // and 6 × 180 = 1080.
                val iMargin = (sw / 6 - iconWidth) shr 1

                (imageSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = iMargin
                    rightMargin = iMargin
                }
                (photoSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = iMargin
                    rightMargin = iMargin
                }
                (onlyReadIcon?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = iMargin
                    rightMargin = iMargin
                }
                (destroyBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = iMargin
                    rightMargin = iMargin
                }
                (noShotIcon?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = iMargin
                    rightMargin = iMargin
                }
                (videoSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = iMargin
                    rightMargin = iMargin
                }

            }
            "bot", "ak_cloud", "ak_assistant" -> {
                // Four icons with 45 dp outer margins and three equal gaps. Example: 1080 px, 120
                // px icons and 90 dp = 270 px give (1080 - 480 - 270) / 3 = 110. The margins add
                // up to 135 + 220 + 110 + 135 = 600, and 600 + 480 = 1080.
                val commonMargin = (sw - iconWidth * 4 - DensityUtils.dip2px(90f)) / 3
                (imageSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    // Only this icon gets the left outer margin, and only videoSmlBtn gets the
                    // right one.
                    leftMargin = DensityUtils.dip2px(45f)
                    rightMargin = 0
                }
                (photoSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = commonMargin
                    rightMargin = commonMargin
                }
                (onlyReadIcon?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = 0
                    rightMargin = commonMargin
                }
                (videoSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    rightMargin = DensityUtils.dip2px(45f)
                    leftMargin = 0
                }

            }
            "channel" -> {
                (imageSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    rightMargin = DensityUtils.dip2px(23f)
                }
                (photoSmlBtn?.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = iconWidth
                    gravity = Gravity.CENTER_HORIZONTAL
                    leftMargin = DensityUtils.dip2px(23f)
                }
                // The channel layout keeps two icons spaced 23 dp apart and removes onlyReadIcon.
                onlyReadIcon?.gone()
            }
            else -> {

            }
        }
    }

    /**
     * 填充菜单
     */
    fun initMenu(menu: JSONArray?) {
        // The menu is stored even when it is empty, and showBotMenu and restoreMenu both check it
        // again before doing any work.
        this.botMenu = menu
        // An empty or missing menu returns before menuBtn is looked up, so later menu calls would
        // find menuBtn null.
        if (menu == null || menu.size < 1) {
            return
        }

        // These views are looked up only here, so they stay null until a non-empty menu arrives.
        menuBtn = findViewById(R.id.iv_menu)

        audioView = findViewById(R.id.chat_voice_btn)
        menuDivider = findViewById<View>(R.id.v_menu_divider)
        menuBtn.visible()
        menuDivider.visible()
        // menuOpened starts true, so the first call opens the bot menu.
        refreshMenu(menu)
        // The button toggles the menu: while it is open, a tap restores the input row, and
        // otherwise it opens the menu.
        menuBtn!!.setOnClickListener { v ->
            if (menuOpened) {
                //reappear all that are hided
                restoreMenu()
            } else {
                showBotMenu()
            }
        }
    }

    /**
     * Replaces the input row with one text entry per bot menu item. Sizes are read in a posted
     * block, after menuBtn has been laid out.
     */
    private fun showBotMenu() {
        if (botMenu == null || botMenu!!.size < 1) {
            Log.w(TAG, "illegal data")
            return
        }
        //hide others
        inputEditText.gone()
        // Each of these views is kept by removeBotMenuViews and shown again by restoreMenu.
        sendPlusLayout.gone()
        emojiBtn.gone()
        audioView.gone()
        smallToolBar.gone()
        hideFaceChooseLayout()
        voiceLayout.gone()
        addOperationLayout.gone()
        closeInput()
        menuBtn!!.setImageResource(R.drawable.ic_menu_open)
        // menuOpened is set at the end of this block, so it stays at its old value until the
        // posted work runs.
        menuBtn!!.post {
            //该方法可保证获得menuBtn的宽高
            removeBotMenuViews()
            // Old entries are cleared first, which keeps repeated refreshMenu calls from stacking
            // duplicate items.
            val menuList = AKBot.getBotMenuList(botMenu)
            val size = menuList.size

            // divide equally
            val viewParentWidth = (menuBtn!!.parent as ViewGroup).width
            // Space left for items after the button, parent padding, the menu divider and one
            // pixel for each 1 px divider between items. Example: width 1080, button 120, no
            // padding, divider 1 and 3 items give 1080 - 120 - 1 - 2 = 957.
            val eWidth = viewParentWidth - menuBtn!!.width - (menuBtn!!.parent as ViewGroup).paddingLeft - (menuBtn!!.parent as ViewGroup).paddingRight - menuDivider!!.width - (size - 1)
            // Integer division: 957 / 3 gives 319 px per item, and any remainder is left unused.
            val averageWidth = eWidth / size
            val txtSize = resources.getDimension(R.dimen.bot_menu_txt_size)
            val lrPadding = resources.getDimensionPixelOffset(R.dimen.bot_menu_l_r_padding)
            for (j in 0 until size) {
                val textView = TextView(context, null)
                // Each entry matches the button's height, so the row keeps its height while the
                // menu is open.
                val params = LinearLayout.LayoutParams(averageWidth, menuBtn!!.height)
                params.gravity = Gravity.CENTER
                textView.text = menuList[j].name
                textView.setTextColor(resources.getColor(R.color.black))
                textView.setBackgroundResource(R.drawable.bot_menu_bg_selector)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
                textView.layoutParams = params
                textView.setPadding(lrPadding, 0, lrPadding, 0)
                textView.isSingleLine = true
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.tag = menuList[j]
                textView.gravity = Gravity.CENTER
                // The entry reads its BotMenu from the view tag, which was set to the same list
                // item.
                textView.setOnClickListener { v ->
                    val menu = v.tag as AKBot.BotMenu
                    // Type 1 sends its content as chat text, type 0 opens it as a web page, and
                    // any other type shows an unsupported-type toast.
                    when (menu.type) {
                        // The text is placed in the field and the normal send button is clicked
                        // programmatically, so the ordinary send path handles it.
                        1 -> {
                            this@FaceRelativeLayout.inputEditText!!.setText(menu.content)
                            normalSendBtn?.performClick()
                        }
                        // context is cast to Activity, so this view must sit inside an activity.
                        0 -> {
                            AkeyChatUtils.startWebActivityForBotMenu(menu.content, context as Activity)
                        }
                        else -> {
                            Log.w(TAG, "check type:${menu.type}")
                            //not support
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(R.string.unsupported_menu_type))
                        }
                    }
                }

                (menuBtn!!.parent as ViewGroup).addView(textView, 2 * j + 3)
                // Entries go in at 2j + 3 and dividers at 2j + 4, so they alternate. Example:
                // three items give text at 3, 5 and 7 and dividers at 4 and 6, with no divider
                // after the last item.
                if (j < size - 1) {//vertical divider
                    val divider = View(context)
                    divider.layoutParams = LinearLayout.LayoutParams(1, resources.getDimensionPixelSize(R.dimen.bot_menu_divider_height))
                    (divider.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER
                    divider.setBackgroundColor(resources.getColor(R.color.lightgray))
                    (menuBtn!!.parent as ViewGroup).addView(divider, 2 * j + 4)
                }
            }
            // Recorded only once every entry has been added.
            menuOpened = true
        }
    }

    private fun removeBotMenuViews() {
        // Every child of the button's parent is removed except the six input-row views checked
        // below, so anything else placed in that row is removed too.
        val viewParent = menuBtn!!.parent as ViewGroup
        // Walking from the last index down means each removal cannot shift the indexes still to be
        // visited.
        for (index in viewParent.childCount - 1 downTo 0) {
            val child = viewParent.getChildAt(index)
            // Views are compared by identity, not with equals.
            if (child !== inputEditText && child !== menuDivider && child !== emojiBtn && child !== audioView && child !== sendPlusLayout && child !== menuBtn) {
                viewParent.removeView(child)
            }
        }
    }

    fun refreshMenu(menu: JSONArray) {
        // Keeps the current open or closed state and redraws it with the new menu.
        this.botMenu = menu
        if (menuOpened) {
            showBotMenu()
        } else {
            restoreMenu()
        }
    }


    /**
     * 为表情组包含的不同类型表情prepare出来可用的文件

     * @param emoticon 表情
     */
    private fun prepareEmoticonFile(emoticon: Emoticon) {
        // Copies the value now, so the event carries the value that was current at tap time.
        val with = activityWith ?: ""
        // Mutable holder shared between the background block and the UI block, so a replacement
        // path chosen off the main thread reaches the posted event.
        val filePath = Ref.ObjectRef<String>()
        filePath.element = FileUtil.getEmoticonPath(emoticon.url)
        // The progress dialog is shown only when the activity implements IBaseActivity, and the
        // same check guards its dismissal.
        if (activity is IBaseActivity) {
            (activity as IBaseActivity).showPGDialog(ResourceUtils.getString(activity, R.string.waiting))
        }

        // Size reading and file work run off the main thread. Only the dialog and the event go
        // back to the UI thread.
        doAsync {
            try {
                val file = File(filePath.element!!)
                // The longer side decides the path. Example: a 300×200 image has a longest side of
                // 300, which is over 150, so it goes through dealEmoticon. A 120×120 image is
                // copied unchanged.
                val size = ImageUtil.readBitmapSize(File(filePath.element!!).absolutePath)
                Log.i(TAG, "xyzsize is ${size[0]}*${size[1]}")
                val maxLen = Math.max(size[0], size[1])
                // Larger images go to a gif_-prefixed cache file, and smaller ones to an
                // emoticon_-prefixed copy. Both names include the current time and the original
                // file name.
                if (maxLen > 150) {
                    val target = FileUtil.getGlobalCachePath() + "gif_" + TimeUtils.getRightTime() + "_" + file.name
                    EmoticonManager.instance.dealEmoticon(filePath.element!!, target)
                    // an image that cannot be decoded leaves no target; the original is sent then
                    if (FileUtil.isFileExist(target)) filePath.element = target
                } else {
                    // The path switches to the copy only after copyFile returns. If the copy
                    // throws, the original path is kept.
                    val target = FileUtil.getGlobalCachePath() + "emoticon_" + TimeUtils.getRightTime() + "_" + file.name
                    FileUtil.copyFile(file, target)
                    filePath.element = target
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // The dialog is closed first, then UrlWithHolder carries the file path and the value
            // of activityWith.
            uiThread {
                if (activity is IBaseActivity) {
                    (activity as IBaseActivity).dismissPGDialog()
                }
                // filePath is dereferenced with !!, so getEmoticonPath must have produced a path.
                EventBusHelper.sendEvent(UrlWithHolder(filePath.element!!, with))
            }
        }


    }

    fun refreshInputBar(model: Int, hasMimoTalk: Boolean, isMimoTalkGroup: Boolean) {

        // Two passes follow. The first chooses visibility by a fixed priority of flags, and the
        // second sets the hint text by its own priority.
        Log.debug(TAG, "refreshInputBar $model")
        // Each flag is one bit of model. Example: 0x11 carries 0x10 and 0x1 (banned and audio).
        // Without hasMimoTalk the send layout is hidden, input is disabled, and the hint joins the
        // banned and audio-mode texts with " & ".
        val grouWasBlocked: Boolean = (model and 0x20000) == 0x20000
        val fReadState: Boolean = (model and 0x40000) == 0x40000
        val isAudio = (model and 0x1) == 0x1
        val isBan = (model and 0x10) == 0x10
        val isSatellite = (model and 0x20) == 0x20
        val isZbBanned = (model and 0x10000) == 0x10000
        val isBlackBoard = (model and 0x1000) == 0x1000
        val isNotSched = (model and 0x100) == 0x100
        // Checked first, so it wins over every other flag and returns before the input is enabled
        // or disabled.
        if (isNotSched) {
            closeInput()
            hideSendLayoutAndTopics()
            groupModeHint.visible()
            groupModeHint?.text = StringUtils.getStrByResId(R.string.no_sec_mode_forbidden_send_msg)
            return
        }
        // The satellite view replaces the send area. The method returns before the hint or the
        // input's enabled state is changed.
        if (isSatellite) {
            satelliteView?.visible()
            hideSendLayoutAndTopics()
            return
        }
        // Priority order for visibility: blocked, read-only, Zb ban, ban, then blackboard. Only
        // the first matching flag applies.
        if (grouWasBlocked) {
            closeInput()
            hideSendLayoutAndTopics()
            groupModeHint.visible()
        } else if (fReadState) {//不能发消息
            // Read-only hides everything and keeps the hint hidden, and the second pass sets its
            // text to empty.
            closeInput()
            hideSendLayoutAndTopics()
            groupModeHint.gone()
        } else if (isZbBanned) {
            // For a MimoTalk group a Zb ban still shows the send area, and in every other group it
            // closes it.
            if (isMimoTalkGroup) {
                groupModeHint.gone()
                showSendLayout()
            } else {
                closeInput()
                hideSendLayoutAndTopics()
                groupModeHint.visible()
            }
        } else if (isBan) {
            // Example: model 0x10 with hasMimoTalk true shows the send area and hides the hint,
            // but the second pass still sets the hidden hint's text to group_was_banned.
            if (hasMimoTalk) {
                groupModeHint.gone()
                showSendLayout()
            } else {
                closeInput()
                hideSendLayoutAndTopics()
                groupModeHint.visible()
            }
        } else if (isBlackBoard && !hasMimoTalk) {
            // The blackboard flag blocks sending only without MimoTalk. With MimoTalk it falls
            // through to the default branch.
            groupModeHint.visible()
            hideSendLayoutAndTopics()
        } else {
            // Default case when no visibility flag matched: the hint is hidden and the send area
            // shown.
            groupModeHint.gone()
            showSendLayout()
        }

        // Audio mode applies after the visibility pass. It shows the hint, closes the panels and
        // greys the controls, and every other case re-enables input.
        if (isAudio) {
            groupModeHint.visible()
            closeInput()
            hideSendLayout()
            disableInput()
        } else {
            enableInput()
        }
        if (grouWasBlocked) {
            // The pair supplies whether unlock text applies (first, which must be non-null) and
            // the status text shown as the hint (second).
            val pair = AppConfigManager.getInstance().getCurrentServerStatus()
            val currentServerStatus = pair.second
            var hint = ""
            // When first is true, a space and the unlock string are added after the status text.
            if (pair.first!!) {
                hint = " " + ResourceUtils.getString(context, R.string.lng_nicklock_unlock)
            }
            // Styled text: the status is drawn in light grey and the unlock part gets an
            // EventClickSpan.
            if (hint.isNotEmpty()) {
                //设置文本添加:解锁方法等
                val builder = SpannableStringBuilder()
                val prefix = SpannableString(currentServerStatus)
                val unlock = SpannableString(hint)

                prefix.setSpan(ForegroundColorSpan(resources.getColor(R.color.lightgray)), 0,
                        prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // A click span reacts to taps only when the TextView uses LinkMovementMethod,
                // which is set below.
                unlock.setSpan(EventClickSpan(), 0,
                        unlock.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                builder.append(prefix)
                builder.append(unlock)

                // A transparent highlight removes the coloured press highlight on the clickable
                // span.
                groupModeHint?.highlightColor = Color.TRANSPARENT
                groupModeHint?.movementMethod = LinkMovementMethod.getInstance()
                groupModeHint?.text = builder
            } else {
                // Plain status text drops the movement method, so the hint no longer handles link
                // clicks.
                groupModeHint?.movementMethod = null
                groupModeHint?.text = currentServerStatus
            }
        } else if (fReadState) {
            // The read-only state keeps an empty hint.
            groupModeHint?.text = ""
        } else if (isAudio and isBan) {
            // Ban is tested together with audio first, so 0x11 gets the combined text with " & "
            // rather than either single text.
            groupModeHint?.text = StringUtils.getStrByResId(R.string.group_was_banned) + " & " + StringUtils.getStrByResId(R.string.group_audio_mode)
        } else if (isAudio) {
            groupModeHint?.text = StringUtils.getStrByResId(R.string.group_audio_mode)
        } else if (isBan) {
            groupModeHint?.text = StringUtils.getStrByResId(R.string.group_was_banned)
        } else if (isZbBanned) {//你被禁言
            groupModeHint?.text = StringUtils.getStrByResId(R.string.you_had_ban)
        } else if (isBlackBoard) {//没有黑板权限
            groupModeHint?.text = StringUtils.getStrByResId(R.string.group_no_black_board)
        } else {//其他显示发送按钮
            // No hint text applies, so this repeats the default visibility and re-enables input,
            // even if the first pass had hidden the send area.
            groupModeHint.gone()
            showSendLayout()
            enableInput()
        }


    }

    /**
     * 更新话题列表
     */
    private fun refreshTopics(list: ArrayList<AKTopic>) {
        // Requires topicRecyclerView, which is dereferenced with !!.
        val lp = topicRecyclerView!!.layoutParams
        // Up to three topics use wrap-content height. More use the fixed topic_layout_h height, so
        // five topics scroll inside that height.
        if (list.size <= 3) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            lp.height = topicRecyclerView!!.resources.getDimensionPixelOffset(R.dimen.topic_layout_h)
        }
        topicRecyclerView?.layoutParams = lp
        val context1 = topicRecyclerView!!.context
        // The adapter, layout manager and divider decoration are created only once, so the
        // decoration is not added again on later calls.
        if (null == topicAdapter) {
            topicAdapter = TopicListAdapter(context1, list)
            topicRecyclerView?.adapter = topicAdapter
            // Captures whatever topicClickListener holds at this moment, and later changes to that
            // field do not reach the adapter.
            topicAdapter?.setClickListener(topicClickListener)
            topicRecyclerView?.layoutManager = LinearLayoutManager(context1)
            topicRecyclerView?.addItemDecoration(RecyclerViewItemDecoration(context1,RecyclerViewItemDecoration.Builder2
                    .newBuilder()
                    .setColor(R.color.white_bg_divider_color)
                    .setHeight(1)
                    .setMarginLeft(context1.resources.getDimensionPixelSize(R.dimen.topic_item_ml))
                    .setMarginRight(context1.resources.getDimensionPixelSize(R.dimen.topic_item_mr)).build()))
        } else {
            // Later lists only refresh the existing adapter's data.
            topicAdapter!!.refreshTopics(list)
        }
    }

    /**
     * 恢复菜单显示之前的状态
     */
    private fun restoreMenu() {
        // A missing or empty menu leaves the row unchanged.
        if (botMenu == null || botMenu!!.size < 1) {
            Log.w(TAG, "illegal data")
            return
        }
        // The closed icon marks that the input row is showing again.
        menuBtn!!.setImageResource(R.drawable.ic_menu_closed)
        //delete the bottom menu
        removeBotMenuViews()
        //reappear all that are hided
        sendPlusLayout.visible()
        audioView.visible()
        emojiBtn.visible()
        // Shows the send button when there is text and the add-more button when there is none. The
        // other of the two is left as it was.
        if (!inputEditText?.text.isNullOrEmpty()) {
            normalSendBtn.visible()
        } else {
            addMoreBtn.visible()
        }
        smallToolBar.visible()
        inputEditText.visible()
        // The next tap on the menu button opens the bot menu again.
        menuOpened = false
    }

    fun hideAddMoreView(): Boolean {
        // Returns true only if the tool panel was open. Closing it also calls switchOff on the
        // text field and hides the MimoTalk hint.
        if (addOperationLayout!!.visibility == View.VISIBLE) {
            addOperationLayout!!.gone()
            // The tool panel and the MimoTalk hint close together, because switchToMimoTalkView
            // shows them as a pair.
            inputEditText?.switchOff()
            mimoTalkHintView.gone()
            return true
        }
        return false
    }

    /**
     * 显示语音输入
     */
    fun displayVoiceView() {
        // Focus goes to the text field before the voice area and both hints are shown.
        inputEditText?.requestFocus()
        voiceLayout?.visible()
        findViewById<View>(R.id.tv_hint)?.visible()
        findViewById<View>(R.id.iv_hint)?.visible()
        findViewById<View>(R.id.voice_record_img)?.visible()
    }

    fun displayVoiceHint() {
        findViewById<View>(R.id.tv_hint)?.visible()
        findViewById<View>(R.id.iv_hint)?.visible()

    }

    fun hideVoiceHint() {
        // Uses invisible() here, while hideSendLayoutAndTopics hides the same hints with gone().
        findViewById<View>(R.id.tv_hint)?.invisible()
        findViewById<View>(R.id.iv_hint)?.invisible()

    }

    /**
     * Shows only the send row and the toolbar. Enabling input is left to enableInput.
     */
    private fun showSendLayout() {
        sendLayout.visible()
        smallToolBar.visible()
    }

    /**
     * 删除光标前的表情或字符
     */
    fun bonchatDeleteEmoji() {
        // Same delete-back rule as the delete key in onItemClick, but a null text field is skipped
        // here, and any Throwable is passed to AkeyChatUtils.logException instead of propagating.
        try {
            val selection = inputEditText!!.selectionStart
            val text = inputEditText!!.text
            // With the cursor at 0 or no text, there is nothing before the cursor to delete.
            if (selection > 0 && text != null) {
                if (text.length == 1) {
                    inputEditText!!.setText("")
                } else {
                    val start = selection - 1

                    val last = text.subSequence(start, selection)// 为一个]符号
                    val selectSubStr = text.subSequence(0, selection)// 为最前面
                    if ("]".contentEquals(last)) {
                        var lastSubStart = selectSubStr.toString().lastIndexOf("[")
                        if (lastSubStart == -1)
                            lastSubStart = 0
                        inputEditText!!.text!!.delete(lastSubStart, selection)
                    } else {
                        val lastSubStart = selection - 2
                        val lastTwoWord = text.subSequence(Math.max(lastSubStart, 0), selection)
                        if (FaceConversionUtil.isAkeyEmotion(lastTwoWord.toString())) {
                            inputEditText!!.text!!.delete(Math.max(lastSubStart, 0), selection)
                        } else {
                            inputEditText!!.text!!.delete(Math.max(start, 0), selection)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // The failure is logged and the text is left as it was when the error occurred.
            AkeyChatUtils.logException(t)
        }
    }


}
