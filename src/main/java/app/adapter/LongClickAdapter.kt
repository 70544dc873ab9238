/*
 * Supplies the rows of the message long-press menu to an AdapterView. Each row shows the item's
 * content text and an icon chosen from its op type. Rows are recycled through a holder kept in the
 * view tag. The icon mapping sits in the companion object, so it can also be called without an
 * adapter instance.
 */
package app.adapter

import app.im.DrawableResources
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import ak.im.module.MsgLongClickMenuItem
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class LongClickAdapter(var list:ArrayList<MsgLongClickMenuItem>,var context: Context) :
        BaseAdapter(){

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any=list[position]

    override fun getItemId(position: Int): Long=position.toLong()
    

    /**
     * A new row is inflated and its holder stored in the tag only when convertView is null.
     * Otherwise the holder is read back from the tag, which assumes every convertView was made by
     * this method.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item= list[position]
        val holder: LongClickViewHolder
        val rowView= if(convertView==null){
            val view= LayoutInflater.from(context).inflate(ResourceIds2.new_long_click_adapter_layout,parent,false)
            holder=LongClickViewHolder(view)
            view.tag=holder
            view
        }else{
            holder=convertView.tag as LongClickViewHolder
            convertView
        }
        holder.txt.text=item.content
        val content=item.content
        // Because the item's own content is passed in, type 1 always meets content == e.content
        // here and gets long_click_icon_8.
        val imgId=getImgIcon(item,content)
        holder.img.setImageResource(imgId)
        return rowView
    }

  //获取 每个选项的 对应的 图标资源id
    companion object IconResolver{
      /**
       * Op type 1 picks long_click_icon_8 when the given content equals the item's content and
       * long_click_icon_2 otherwise. Types 16 and 17 share one icon, and so do types 19 and 20.
       * Types with no branch, such as 3, 4, 12 and 15, leave imgId null, so 0 is returned.
       */
      fun getImgIcon(e:MsgLongClickMenuItem,content:String):Int{
        var imgId: Int? =null
        when(e.getmOpType()){
          0->{
            imgId=DrawableResources.long_click_icon_9
          }
          1->{
            imgId=if(content==e.content) DrawableResources.long_click_icon_8 else DrawableResources.long_click_icon_2
          }
          2->{
            imgId=DrawableResources.long_click_icon_10
          }
          5->{
            imgId=DrawableResources.long_click_icon_13
          }
          6->{
            imgId=DrawableResources.long_click_icon_11
          }
          7->{
            imgId=DrawableResources.long_click_icon_16
          }
          8->{
            imgId=DrawableResources.long_click_icon_14
          }
          9->{
            imgId=DrawableResources.long_click_icon_6
          }
          10->{
            imgId=DrawableResources.long_click_icon_3
          }
          11->{
            imgId=DrawableResources.long_click_icon_12
          }
          13->{
            imgId=DrawableResources.long_click_icon_1
          }
          14->{
            imgId=DrawableResources.long_click_icon_15
          }
          16->{
            imgId=DrawableResources.long_click_icon_5
          }
          17->{
            imgId=DrawableResources.long_click_icon_5
          }
          18->{
            imgId=DrawableResources.long_click_icon_7
          }
          19->{
            imgId=DrawableResources.long_click_icon_4
          }
          20->{
            imgId=DrawableResources.long_click_icon_4
          }
          21->{
            imgId=DrawableResources.long_click_icon_17
          }
          22->{
            imgId=DrawableResources2.long_click_icon_19
          }
        }
        return imgId?:0
      }
    }
    /**
     * Keeps the icon and text views found once per inflated row.
     */
    class LongClickViewHolder(var view: View){
        val img: ImageView = view.findViewById(ResourceIds.img)
        val txt: TextView = view.findViewById(ResourceIds.txt)
    }
}
