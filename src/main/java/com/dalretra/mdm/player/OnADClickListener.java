/*
 * Callback for ad playback: skipping the ad or opening a resource's detail page.
 */
package com.dalretra.mdm.player;

public interface OnADClickListener {
   /**
    * 跳过广告节点，即广告播放结束广告
    */
   public abstract void onSkipADClicked();

   /**
    * 跳转到业务详情页
    */
   public abstract void onADDetailClicked(int resId);
}
