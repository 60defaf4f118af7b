/*
 * Binds forum posts into a multi-type RecyclerView list, picking a layout from each post's item
 * type: three pictures, text with a picture on the right, text only, a banner, and a type that
 * reuses the banner layout. Every field shown comes from item.datas. The three post layouts share
 * the author block, time, view, like and comment counts and the like icon, and they register child
 * clicks so the host's child-click listener handles the author and like taps. Tapping a picture
 * posts the full cover list to WaveViewModelManager.pictures and opens WavesPicturePreviewActivity
 * at the tapped index.
 */
package com.lannotor.waves.ui.minesub

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.home.ThreePicAdapter
import com.tencent.qcloud.tim.uikit.component.face.FaceManager

/**
 * The layouts are registered in init, the base adapter inflates the one that matches each entity's
 * item type, and convert fills it in.
 */
class OtherInfoPublishAdapter(data:MutableList<ForumPostEntity>):
   BaseMultiItemQuickAdapter<ForumPostEntity,BaseViewHolder>(data) {
   init {
      //三个图,图文混排,文字,
      addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC,R.layout.item_other_item_lefttext_right_pic)
      addItemType(ForumPostEntity.THREE,R.layout.item_other_item_three)
      addItemType(ForumPostEntity.ALLTEXT,R.layout.item_other_item_all_text)
      //轮播图
      addItemType(ForumPostEntity.BANNER,R.layout.item_home_hot_banner)
      //中介
      addItemType(ForumPostEntity.ZHONGJIE,R.layout.item_home_hot_banner)
   }
   override fun convert(helper: BaseViewHolder?, item: ForumPostEntity?) {

      // Only the three post layouts hold iv_top_right, so the banner-style types skip this block.
      // The icon and its child click are set up here, but the view is then hidden.
      if (helper?.itemViewType!=ForumPostEntity.BANNER&&helper?.itemViewType!=ForumPostEntity.ZHONGJIE){
         helper?.setImageResource(R.id.iv_top_right,R.mipmap.gengduo)
         helper?.addOnClickListener(R.id.iv_top_right)
         helper?.setVisible(R.id.iv_top_right,false)
      }
      val datas=item?.datas
      when(helper?.itemViewType){
         ForumPostEntity.THREE->{

            helper?.addOnClickListener(R.id.c_personal_info)
            helper?.addOnClickListener(R.id.iv_dian_zan)
            // Only an islike of exactly 0 shows the unliked icon. For example, 0 gives dianzan,
            // while 1 gives dianzan_has, and so does a null datas, because null is not equal to 0.
            helper?.setImageResource(R.id.iv_dian_zan,if (datas?.islike==0) R.mipmap.dianzan else R.mipmap.dianzan_has)
            helper?.setText(R.id.tv_personal_name,datas?.nickname)
            helper?.setText(R.id.tv,datas?.name)
            Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper.getView(R.id.iv_personal_info))
            helper?.setText(R.id.tv_time,datas?.createtime_text)
            // toString is called on a nullable value, so a missing datas or count shows the text
            // "null" instead of throwing.
            helper?.setText(R.id.tv_look,datas?.browse_num.toString())
            helper?.setText(R.id.tv_dianzan,datas?.like_num.toString())
            helper?.setText(R.id.tv_pinglun,datas?.comment_num.toString())


            // Each bind installs a new 3-column grid and a new ThreePicAdapter, so a recycled row
            // shows only the current post's pictures.
            var rv=helper.getView<RecyclerView>(R.id.rc_three)
            rv.layoutManager=GridLayoutManager(mContext,3)
            var adapter=ThreePicAdapter()
            rv.adapter=adapter
            // The grid shows only the first three covers, but a tap below still hands the preview
            // the whole cover list. Positions 0 to 2 therefore match the same images in the
            // preview.
            adapter.setNewData(datas?.covers?.subList(0,3))
            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
               override fun onItemClick(
                  adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                  view: View?,
                  position: Int
               ) {
                  // The pictures are posted to the shared LiveData before the activity starts. The
                  // tapped grid position goes along as the "position" extra.
                  WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                  mContext.startActivity(
                     Intent(
                        mContext,
                        WavesPicturePreviewActivity::class.java
                     ).putExtra("position",position))
               }

            })
         }
         ForumPostEntity.LEFTTEXTRIGHTPIC->{
            helper?.addOnClickListener(R.id.c_personal_info)
            helper?.addOnClickListener(R.id.iv_dian_zan)
            helper?.setImageResource(R.id.iv_dian_zan,if (datas?.islike==0) R.mipmap.dianzan else R.mipmap.dianzan_has)
            helper?.setText(R.id.tv_personal_name,datas?.nickname)
            Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper.getView(R.id.iv_personal_info))
            helper?.setText(R.id.tv_time,datas?.createtime_text)
            helper?.setText(R.id.tv_look,datas?.browse_num.toString())
            helper?.setText(R.id.tv_dianzan,datas?.like_num.toString())
            helper?.setText(R.id.tv_pinglun,datas?.comment_num.toString())
            helper?.setText(R.id.tv,datas?.name)

            helper?.setText(R.id.tv_desc,FaceManager.getInfo(datas?.content))

            // This layout shows only the first cover, so its tap handler opens the preview at
            // position 0.
            Glide.with(mContext).load(datas?.covers?.get(0)).into(helper.getView(R.id.iv_right))
            helper.getView<ImageView>(R.id.iv_right).setOnClickListener(object : View.OnClickListener{
               override fun onClick(v: View?) {
                  WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                  mContext.startActivity(
                     Intent(
                        mContext,
                        WavesPicturePreviewActivity::class.java
                     ).putExtra("position",0))
               }

            })
         }
         ForumPostEntity.ALLTEXT->{
            helper?.addOnClickListener(R.id.c_personal_info)
            helper?.addOnClickListener(R.id.iv_dian_zan)
            helper?.setImageResource(R.id.iv_dian_zan,if (datas?.islike==0) R.mipmap.dianzan else R.mipmap.dianzan_has)
            helper?.setText(R.id.tv_personal_name,datas?.nickname)
            helper?.setText(R.id.tv,datas?.name)

            Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper.getView(R.id.iv_personal_info))
            helper?.setText(R.id.tv_time,datas?.createtime_text)
            helper?.setText(R.id.tv_look,datas?.browse_num.toString())
            helper?.setText(R.id.tv_dianzan,datas?.like_num.toString())
            helper?.setText(R.id.tv_pinglun,datas?.comment_num.toString())


            helper?.setText(R.id.tv_desc,FaceManager.getInfo(datas?.content))

         }
         // This type also registers a child click on tv_delete. ZHONGJIE uses the same layout but
         // registers no clicks.
         ForumPostEntity.BANNER->{

            helper?.addOnClickListener(R.id.tv_delete)
            Glide.with(mContext).load(datas?.image).into(helper.getView(R.id.iv_header))
         }
         ForumPostEntity.ZHONGJIE->{
            Glide.with(mContext).load(datas?.image).into(helper.getView(R.id.iv_header))
         }
      }


   }



}
