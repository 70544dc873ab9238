/*
 * Builds and drives a pen-settings panel for a handwriting view, letting the user pick one of four
 * pen types, a color from a fixed palette and a stroke width from a slider. Each type keeps its
 * own size and color in the "pen_info" SharedPreferences, and the active type is stored too, so
 * switching types reloads that type's values. initLayout must run before anything touches the
 * slider or preview dot; it finds the views and wires the listeners. applyPenState then syncs the
 * slider, palette, type tabs and the handwriting view from the fields penType, penSize and
 * penColor. The palette adapter shares the same ColorItem array, so selection flags set here show
 * up when the adapter rebinds.
 */
package ak.signature

import ak.im.ui.activity.IBaseActivity
import app.im.ColorRes2
import app.im.DimenIds
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import im.utils.Log

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.almetix.iapppdf.emdev.ui.AbstractActionActivity
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView

class PenSettingUtil(

        val iBase:IBaseActivity
)
{
	
	
	/**
	 * Opened in the init block from AbstractActionActivity.context, so that static context must
	 * already be set when this class is constructed; the !! reads below throw if it is not.
	 */
	private var prefs:SharedPreferences?=null
	/**
	 * A single editor is reused for every write; each apply or commit flushes all edits pending on
	 * it, not just the last put.
	 */
	private var prefsEditor:SharedPreferences.Editor?=null
	/**
	 * Replaced from preferences in setupSettingView; until then the getters report this zero
	 * value.
	 */
	private var penColor = 0x000000
	private var penSize  = 0
	private var penType  = 0
	/**
	 * Equals the default size of the current type and is the pen size at slider progress 0.
	 * updateBaseSize must run after penType changes, or the size-to-progress mapping uses the old
	 * type's offset.
	 */
	private var baseSize = 0
	private var resources: Resources?=null
	private var packageName: String?=null;

	private var penTypeLayout: View?=null
	private var penTypeText: TextView?=null
	private var penTypeIndicator:View?=null;

	private var pencilTypeLayout:View?=null;
	private var pencilTypeText:TextView?=null;
	private var pencilTypeIndicator:View?=null;

	private var brushTypeLayout:View?=null;
	private var brushTypeText:TextView?=null;
	private var brushTypeIndicator:View?=null;
	private var waterPenTypeLayout: View?=null
	private var waterPenTypeText:TextView?=null;
	private var waterPenTypeIndicator:View?=null;

	private var penSettingLayout:View?=null;
	/**
	 * These are lateinit and assigned only in setupSettingView; touching them before initLayout
	 * throws UninitializedPropertyAccessException.
	 */
	lateinit private var seekBar: SeekBar
	lateinit private var settingView: View
	lateinit private var lineshow: TextView
	private var pdfHandWriteView: PDFHandWriteView? = null
	private var colorAdapter: PenColorAdapter?=null
	/**
	 * Type codes used throughout: 0 ball pen (also the fallback for any unknown code), 1 brush, 2
	 * pencil, 3 water pen.
	 */
	private var penTypeKey = "penType"
	private val brushPenSizeKey = "brushPenSize"
	private val brushPenColorKey = "brushPenColor"
	private val ballPenSizeKey = "ballPenSize"
	private val ballPenColorKey = "ballPenColor"
	private val pencilPenSizeKey = "pencilPenSize"
	private val pencilPenColorKey = "pencilPenColor"
    private val waterPenSizeKey = "waterPenSize"
    private val waterPenColorKey = "waterPenColor"
	/**
	 * This same array instance is handed to PenColorAdapter, so isSelect changes made by
	 * selectColor are what the adapter draws.
	 */
	private var penColors = arrayOf(
			ColorItem(
					ColorRes2.pen_color_1,
					DrawableResources2.shape_pen_color1
			),
			ColorItem(
					ColorRes2.pen_color_2,
					DrawableResources2.shape_pen_color2
			), ColorItem(
									ColorRes2.pen_color_3,
									DrawableResources2.shape_pen_color3
									
			), ColorItem(
									ColorRes2.pen_color_4,
									DrawableResources2.shape_pen_color4
									
			), ColorItem(
									ColorRes2.pen_color_5,
									DrawableResources2.shape_pen_color5
									
			), ColorItem(
									ColorRes2.pen_color_6,
									DrawableResources2.shape_pen_color6
									
			), ColorItem(
									ColorRes2.pen_color_7,
									DrawableResources2.shape_pen_color7
									
			), ColorItem(
									ColorRes2.pen_color_8,
									DrawableResources2.shape_pen_color8
									
			), ColorItem(
									ColorRes2.pen_color_9,
									DrawableResources2.shape_pen_color9
									
			)
	)
	/**
	 * Each default is both the size used when nothing is stored and the slider's zero point for
	 * that type. For example, brush sizes span 70 to 120.
	 */
	private val brushPenSizeDefault = 70
	private val ballPenSizeDefault = 2
	private val pencilPenSizeDefault= 5
	private val waterPenSizeDefault = 30

	/**
	 * The slider range is 0..50, so every type can grow at most 50 above its base size.
	 */
	private val seekBarMax = 50
	/**
	 * -1 means the preview dot's starting size and margins have not been captured yet. They are
	 * recorded on the first slider change and never reset for the life of this object.
	 */
	private var initialPenSize = -1
	private var initialMarginStart = -1
	private var initialBottomMargin = -1
	
	val changeColor:Int
		get() = this.penColor
	val changeType: Int
		get() = this.penType
	val penStrokWidth: Float
		get() = this.penSize.toFloat()
	
	init
	{
		// Only preferences are opened here; views and pen values are loaded later by initLayout.
		initPrefs()
	}

	private fun loadPenColor(): Int {
		// Falls back to the ball-pen key for unknown types, and to black when no color has been
		// saved for the type.
		val penColorKey = when (penType) {
			1 -> brushPenColorKey
			2 -> pencilPenColorKey
			0 -> ballPenColorKey
            3-> waterPenColorKey
			else -> ballPenColorKey
		}
		return prefs!!.getInt(penColorKey, Color.BLACK)
	}

	/**
	 * Picks the default by comparing the key. Any key other than the water, brush or pencil key
	 * gets the ball-pen default of 2. Sizes are stored as floats, and callers truncate them with
	 * toInt.
	 */
	private fun loadPenSize(penSizeKey: String): Float {
		// 不同笔类型的线宽使用各自的key和默认值
		val penDeFaultSizeKey = if(penSizeKey == waterPenSizeKey){
            waterPenSizeDefault
        }else{
		if(penSizeKey == brushPenSizeKey){
			brushPenSizeDefault
		}else{
			if (penSizeKey == pencilPenSizeKey) {
				pencilPenSizeDefault
			} else {
				ballPenSizeDefault
			}
		}
		}
		return prefs!!.getFloat(penSizeKey, penDeFaultSizeKey.toFloat())
	}

	/**
	 * Missing keys read as 0, so a first launch starts on the ball pen.
	 */
	private fun readIntPref(key: String): Int {
		return prefs!!.getInt(key, 0)
	}

	/**
	 * The first parameter is an absolute pen size, not a slider offset; every caller passes
	 * penSize.
	 */
	private fun applyPenState(progress: Int, color: Int) {
		updateBaseSize()

		// Clamps to [baseSize, baseSize + 50]. For example, for a brush with a stored 95 the size
		// stays 95 and the progress becomes 25. A stored 200 becomes 120 with progress 50, and a
		// stored 40 becomes 70 with progress 0.
		val currentPenSize = maxOf(baseSize, progress).coerceAtMost(baseSize + seekBarMax)
		penSize = currentPenSize

		// Setting progress fires onProgressChanged when the value differs, which resizes the
		// preview dot and recomputes penSize from the same base.
		seekBar.progress = penSize - baseSize
		
		// Runs after the progress change so that the dot that onProgressChanged may have just
		// enlarged is collapsed again.
		updateLineShowSize()
		
		penColor = color
		// If penColor matches no palette entry, selectColor selects the first entry and overwrites
		// penColor with it.
		selectColor(penColor)
		colorAdapter?.notifyDataSetChanged()

		val context = iBase.getContext()
		val transparent = iBase.getColor(ColorRes2.transparent_absolute)
		val black = iBase.getColor(ColorRes2.zhf_black_3)
		val gray = iBase.getColor(ColorRes2.zhf_gray_9)
		val selectedTextSize = context.resources.getDimension(DimenIds.select_pen_type_text_size)
		val unselectedTextSize = context.resources.getDimension(DimenIds.unselect_pen_type_text_size)

		// Exactly one tab gets the black indicator and the larger black text; the others are drawn
		// transparent and gray. Any type outside 1 to 3 is shown as the ball pen.
		when {
			penType == 1 -> {
				penTypeIndicator?.setBackgroundColor(transparent)
				pencilTypeIndicator?.setBackgroundColor(transparent)
				brushTypeIndicator?.setBackgroundColor(black)
				waterPenTypeIndicator?.setBackgroundColor(transparent)

				penTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				pencilTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				brushTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
					setTextColor(black)
				}
				waterPenTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
			}
			penType == 2 -> {
				penTypeIndicator?.setBackgroundColor(transparent)
				pencilTypeIndicator?.setBackgroundColor(black)
				brushTypeIndicator?.setBackgroundColor(transparent)
				waterPenTypeIndicator?.setBackgroundColor(transparent)

				penTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				pencilTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
					setTextColor(black)
				}
				brushTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				waterPenTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
			}
			penType == 3 -> {
				penTypeIndicator?.setBackgroundColor(transparent)
				pencilTypeIndicator?.setBackgroundColor(transparent)
				brushTypeIndicator?.setBackgroundColor(transparent)
				waterPenTypeIndicator?.setBackgroundColor(black)

				penTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				pencilTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				brushTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				waterPenTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
					setTextColor(black)
				}
			}
			else -> {
				penTypeIndicator?.setBackgroundColor(black)
				pencilTypeIndicator?.setBackgroundColor(transparent)
				brushTypeIndicator?.setBackgroundColor(transparent)
				waterPenTypeIndicator?.setBackgroundColor(transparent)

				penTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
					setTextColor(black)
				}
				pencilTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				brushTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
				waterPenTypeText?.apply {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize)
					setTextColor(gray)
				}
			}
		}
		// Pushes the final clamped size and color, so the handwriting view matches what the panel
		// shows.
		pdfHandWriteView?.setPenInfo(penSize, penColor, penType)
	}
	
	
	//隐藏lineshow
	private fun updateLineShowSize() {
		// Collapses the preview dot to 0x0 by editing its RelativeLayout params; the cast throws
		// if its parent is not a RelativeLayout.
		val params = lineshow.layoutParams as RelativeLayout.LayoutParams
		params.width = 0
		params.height = 0
		lineshow.layoutParams = params
	}

	private fun initPrefs() {
		prefs = AbstractActionActivity.context.getSharedPreferences("pen_info", Context.MODE_PRIVATE)
		prefsEditor = prefs?.edit()
	}

	private fun setupSettingView(view:View):View{
		resources = AbstractActionActivity.context.resources
		packageName = AbstractActionActivity.context.packageName

		// All later lookups of the slider and palette go through settingView, while the type tabs
		// and preview dot are looked up in the outer view.
		settingView = view.findViewById(ResourceIds.penSetting)
		seekBar = settingView.findViewById(ResourceIds.seekBar)
		seekBar.max = seekBarMax

		// Type is read first, because both the color key and the size key depend on it.
		penType = readIntPref(penTypeKey)
		var loadedPenColor = loadPenColor()
		val penSizeKey = when (penType) {
			1 -> brushPenSizeKey
			2 -> pencilPenSizeKey
			3 -> waterPenSizeKey
			else -> ballPenSizeKey
		}
		penSize = loadPenSize(penSizeKey).toInt()
		Log.d("AreaSignDialog", "penSize = $penSize")
		// Sets baseSize for the loaded type before the slider listener or applyPenState needs it.
		updateBaseSize()
		Log.d("AreaSignDialog", "penSize1 = $penSize")
		penColor = loadedPenColor
		//小圆点textShowLayout
		lineshow = view.findViewById(ResourceIds.textshow)

		seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

			override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
				val params = lineshow.layoutParams as RelativeLayout.LayoutParams
				penSize = baseSize + progress
				// On the first change, records the dot's size and margins as the reference that
				// later changes are measured against.
				if (initialPenSize == -1) {
					initialPenSize = penSize
					initialMarginStart = params.marginStart
					initialBottomMargin = params.bottomMargin
				}
				params.width = penSize
				params.height = penSize
				// Shifts the margins by half the growth to keep the dot centered. For example,
				// growing from 72 to 82 gives a delta of 5, so both margins shrink by 5; integer
				// division drops odd halves.
				val marginDelta = (penSize - initialPenSize) / 2
				params.marginStart = initialMarginStart - marginDelta
				params.bottomMargin = initialBottomMargin - marginDelta
				lineshow.layoutParams = params
				// Repeats the baseSize + progress assignment made above, so penSize ends the same
				// either way.
				setPenSizeFromProgress(progress)
			}

			override fun onStartTrackingTouch(seekBar: SeekBar) {
				updateLineShowSize()
			}

			// Saving happens only when the drag ends, not on every progress tick.
			override fun onStopTrackingTouch(seekBar: SeekBar) {
				updateLineShowSize()
				savePenData()
			}
		})



		// Marks the palette entry for the loaded color before the adapter is created.
		selectColor(penColor)
		
		//笔颜色调色板 pen_color_layout
		val colorRecyclerView = settingView.findViewById<RecyclerView>(ResourceIds.pen_color_selector)
		
		// itemClick is set inside apply, before the adapter is attached, because
		// onCreateViewHolder copies the listener into each holder when it is created.
		colorAdapter = PenColorAdapter(AbstractActionActivity.context, penColors).apply {
			itemClick = View.OnClickListener {
				
				// The tag is the ColorItem that onBindViewHolder stored on the clicked image.
				val tag = (it.tag as ColorItem)
				
				// Clears every flag without notifying; the single notifyDataSetChanged below
				// redraws once.
				resetSelectState()
				penColor = iBase.getColor(tag.resId)
				tag.isSelect = true
				notifyDataSetChanged()
				pdfHandWriteView?.setPenInfo(penSize, penColor, penType)
				// Saved under the current type's color key, so other types keep their own colors.
				savePenColor(penColor)
			}
		}
		colorRecyclerView.adapter = colorAdapter
		
		colorRecyclerView.layoutManager =
				LinearLayoutManager(AbstractActionActivity.context, LinearLayoutManager.HORIZONTAL, false)
		

		
		
		//笔类型选择 pen_style_layout


		penTypeLayout = view.findViewById(ResourceIds.penTypeLayout)
		pencilTypeLayout = view.findViewById(ResourceIds.pencilTypeLayout)
		brushTypeLayout = view.findViewById(ResourceIds.brushTypeLayout)
		waterPenTypeLayout = view.findViewById(ResourceIds.waterPenTypeLayout)

		penTypeText = view.findViewById(ResourceIds.penTypeTV)
		pencilTypeText = view.findViewById(ResourceIds.pencilTypeTV)
		brushTypeText = view.findViewById(ResourceIds.brushTypeTV)
		waterPenTypeText = view.findViewById(ResourceIds.waterPenTypeTV)

		penTypeIndicator = view.findViewById(ResourceIds.penTypeIndicator)
		pencilTypeIndicator = view.findViewById(ResourceIds.pencilTypeIndicator)
		brushTypeIndicator = view.findViewById(ResourceIds.brushTypeIndicator)
		waterPenTypeIndicator = view.findViewById(ResourceIds.waterPenTypeIndicator)

		// Each tab stores the new type synchronously, reloads that type's saved color and size,
		// and re-applies them. The four handlers differ only in the type code and size key.
		penTypeLayout?.setOnClickListener{
			penType = 0
			savePenType(penType)
			loadedPenColor = loadPenColor()
			penSize = loadPenSize(ballPenSizeKey).toInt()
			applyPenState(penSize, loadedPenColor)
		}

		pencilTypeLayout?.setOnClickListener{
			penType = 2
			savePenType(penType)
			loadedPenColor = loadPenColor()
			penSize = loadPenSize(pencilPenSizeKey).toInt()
			applyPenState(penSize, loadedPenColor)
		}

		brushTypeLayout?.setOnClickListener {
			penType = 1
			savePenType(penType)
			loadedPenColor = loadPenColor()
			penSize = loadPenSize(brushPenSizeKey).toInt()
			applyPenState(penSize, loadedPenColor)
		}

		waterPenTypeLayout?.setOnClickListener {
			penType = 3
			savePenType(penType)
			loadedPenColor = loadPenColor()
			penSize = loadPenSize(waterPenSizeKey).toInt()
			applyPenState(penSize, loadedPenColor)
		}

		// Queued on the view's message queue, so the first full sync runs after setupSettingView
		// has returned and the views are attached.
		settingView.post(Runnable {
			applyPenState(penSize, loadedPenColor)
		})

		return settingView
	}

	/**
	 * Uses the same type-to-key mapping as loadPenColor, so a saved color is read back under the
	 * same type.
	 */
	private fun savePenColor(color: Int) {
		val penColorKey = when (penType) {
			1 -> brushPenColorKey
			2 -> pencilPenColorKey
			3 -> waterPenColorKey
			else -> ballPenColorKey
		}

		prefsEditor?.putInt(penColorKey, color)
		prefsEditor?.apply()
	}

	private fun updateBaseSize() {
		// Mirrors the size-default choice in loadPenSize, keyed by type instead of by key.
		baseSize = when (penType) {
			1 -> brushPenSizeDefault
			2 -> pencilPenSizeDefault
			3 -> waterPenSizeDefault
			else -> ballPenSizeDefault
		}
	}

	/**
	 * Gives the same result as onProgressChanged's own assignment.
	 */
	private fun setPenSizeFromProgress(progress: Int) {
		penSize = progress + baseSize
	}

	/**
	 * 保存类型
	 */
	private fun savePenType(type:Int){
		// Uses commit, which writes synchronously, unlike the apply calls used for size and color.
		prefsEditor?.putInt(penTypeKey, type)
		prefsEditor?.commit()
	}
	
	/**
	 * 选中与颜色匹配的项，没有匹配时选中第一项
	 */
	private fun selectColor(color: Int) {
		// Tests every entry's resolved color against the argument; at most one entry matches each
		// time, and all others are cleared.
		if (penColors.isNotEmpty()) {
			
			var selected = false
			penColors.forEach {
				
				val penColor = ContextCompat.getColor(AbstractActionActivity.context, it.resId)
				
				if (!selected)
					selected = color == penColor
				
				it.isSelect = color == penColor
			}
			
			// With no match, the first entry is selected and penColor is changed to its color, so
			// a stored color outside the palette is replaced.
			if (!selected) {
				penColors[0].isSelect = true
				penColor = ContextCompat.getColor(AbstractActionActivity.context, penColors[0].resId)
			}
			
			
		}
	}
	
	/**
	 * Must be called once before the panel is used. A null view throws at the !!, after
	 * penSettingLayout and pdfHandWriteView have already been assigned.
	 */
	fun initLayout(view: View?, pdfView: PDFHandWriteView?) {
		penSettingLayout = view
		pdfHandWriteView = pdfView
		setupSettingView(view!!)

	}
	
	//返回penSettingLayout
	fun returnPenSettingLayout(): View? {
		return penSettingLayout
	}


	//保存笔的类型、颜色和粗细

	fun savePenData() {
		
		// Pushes the current state to the handwriting view, then persists the type, the color and
		// the size under the current type's keys.
		pdfHandWriteView?.setPenInfo(penSize, penColor, penType)
		
		// 保存笔的类型 (Save the pen type)
		savePenType(penType)

		savePenColor(penColor)


		// The size is saved as a float to match loadPenSize's getFloat, and it is not re-clamped
		// here.
		val penSizeKey = when (penType) {
			1 -> brushPenSizeKey
			2 -> pencilPenSizeKey
			3 -> waterPenSizeKey
			else -> ballPenSizeKey // 默认情况
		}

		prefsEditor?.putFloat(
		penSizeKey,
		penSize.toFloat()
		)
		prefsEditor?.apply()

	}
	
	/**
	 * Looks up the swatch image once per holder; img is null if the inflated item lacks that id.
	 */
	class PenColorViewHolder(item: View) : RecyclerView.ViewHolder(item) {
		
		var img: ImageView? = null
		
		init {
			img = item.findViewById(ResourceIds.pen_color)
		}
	}
	
	
	/**
	 * Renders one swatch per ColorItem and sizes it by its isSelect flag; selection changes appear
	 * only after a notify call.
	 */
	class PenColorAdapter(private val context: Context, private val penColors: Array<ColorItem>) :
			RecyclerView.Adapter<PenColorViewHolder>() {
		
		/**
		 * Returns the position as the id; setHasStableIds is never called here, so RecyclerView
		 * does not use these ids.
		 */
		override fun getItemId(position: Int): Long {
			
			return position.toLong();
		}
		
		override fun getItemCount(): Int {
			
			return penColors.size
		}
		
		/**
		 * Read only in onCreateViewHolder, so changing it after holders exist does not affect
		 * them.
		 */
		var itemClick: View.OnClickListener? = null;
		
		/**
		 * Notifying is optional, so callers can batch the flag reset with their own notify.
		 */
		fun resetSelectState(notifyChanged: Boolean = false) {
			penColors.forEach {
				
				it.isSelect = false
			}
			
			if(notifyChanged)
				notifyDataSetChanged()
		}
		
		override fun onBindViewHolder(holder: PenColorViewHolder, position: Int) {
			
			
			holder.img?.apply {
				
				val item = penColors[position]
				
				// The drawable comes from shapeResId, while the color compared in selectColor
				// comes from resId.
				this.setImageResource(item.shapeResId)
				
				// The selected swatch uses the larger dimension. The params object is edited in
				// place, and the next layout pass applies the change.
				if (item.isSelect) {
					
					(this.layoutParams).width =
							this.context.resources.getDimensionPixelSize(DimenIds.pen_color_select_item_wh)
					
					(this.layoutParams).height =
							this.context.resources.getDimensionPixelSize(DimenIds.pen_color_select_item_wh)
				} else {
					(this.layoutParams).width =
							this.context.resources.getDimensionPixelSize(DimenIds.pen_color_unselect_item_wh)
					
					(this.layoutParams).height =
							this.context.resources.getDimensionPixelSize(DimenIds.pen_color_unselect_item_wh)
				}
				
				// Stores the item on the view so the shared click listener can tell which color
				// was tapped.
				this.tag = item
			}
		}
		
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PenColorViewHolder {
			
			return PenColorViewHolder(
					LayoutInflater.from(context).inflate(
							ResourceIds2.pen_color_item,
							parent,
							false
					)
			).apply {
				
				// All swatches share the one listener, which tells them apart by the view's tag.
				img?.setOnClickListener(itemClick)
			}
		}
	}
	
	/**
	 * resId is the color resource compared and applied, shapeResId the swatch drawable, and
	 * isSelect the mutable flag that both this class and the adapter read.
	 */
	class ColorItem(

			val resId: Int,

			val shapeResId: Int,

			var isSelect: Boolean = false
	)
	
	
}
