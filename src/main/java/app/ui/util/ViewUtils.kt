/*
 * Kotlin extension helpers for views: visibility setters that accept null, layout inflation,
 * dp-to-pixel conversion, and a background change that keeps padding.
 */
package app.ui.util

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

fun TextView.setTextColorCompat(@ColorRes colorRes: Int) {
  setTextColor(ContextCompat.getColor(context, colorRes))
}

/*提供一个可见性扩展方法*/
fun View?.visible(){
    // On a null receiver these visibility helpers do nothing.
    this?.visibility = View.VISIBLE
}
fun View?.invisible(){
    this?.visibility = View.INVISIBLE
}
fun View?.gone(){
    this?.visibility = View.GONE
}
/*根据条件显示或隐藏(GONE)*/
fun View?.visibleOrGone(show: Boolean){
    if (show) visible() else gone()
}
/*根据条件显示或隐藏(INVISIBLE)*/
fun View?.visibleOrInvisible(show: Boolean){
    if (show) visible() else invisible()
}
/**
 * 扩展方法inflateLayout  将我们的布局文件转换成view对象
 * @param attachRoot   是否依附在ViewGroup上
 */
fun ViewGroup.inflateLayout(@LayoutRes layoutID:Int,attachRoot:Boolean=false):View{
    return LayoutInflater.from(context).inflate(layoutID,this,attachRoot)
}

/*dp2px方法转换*/
//将dp值转换为px值
fun Float.dp2px(context: Context):Int{
    // Adding 0.5 before toInt truncates rounds positive results to the nearest pixel. For example,
    // 11 dp at density 1.5 gives 16.5, plus 0.5 is 17.0, which becomes 17.
    return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this,context.resources.displayMetrics
        )+0.5f
        ).toInt()
}


/** 设置View的背景但不改变其Padding值。*/
fun View.setViewBackgroundWithoutResettingPadding(@DrawableRes backgroundRes: Int) {
  // Padding is saved in start/end form before setBackgroundResource, which can replace padding
  // with the drawable's own. It is then put back, so right-to-left layouts keep their sides.
  val paddingBottom = paddingBottom
  val paddingStart = ViewCompat.getPaddingStart(this)
  val paddingEnd = ViewCompat.getPaddingEnd(this)
  val paddingTop = paddingTop
  setBackgroundResource(backgroundRes)
  ViewCompat.setPaddingRelative(this, paddingStart, paddingTop, paddingEnd, paddingBottom)
}
