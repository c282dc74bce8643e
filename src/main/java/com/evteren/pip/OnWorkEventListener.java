package com.evteren.pip;

import android.graphics.Bitmap;

import com.evteren.pip.data.ChannelInfo;
import com.evteren.pip.data.ProgramInfo;

import java.util.ArrayList;

/**
 * BIC的事件回调接口。
 */
public interface OnWorkEventListener {

	/**
	 * LiveTV业务的窗口UI事件监听接口方法：
	 * 通道列表加载完成的回调
	 * 
	 * @param list 通道列表
	 */
	void onLoadChannelListFinished(ArrayList<ChannelInfo> list);

	/**
	 * LiveTV业务的窗口UI事件监听接口方法：
	 * 更新了一个通道的动态截图，Bitmap有可能为空（没有或获取失败等），Info有可能为空
	 * 
	 * @param index 通道的序号
	 * @param cid 通道的ID
	 * @param pic 通道的截图（可能为null）
	 * @param info 通道的节目信息（可能为null）
	 */
	void onChannelPictureUpdated(int index, String cid, Bitmap pic, ProgramInfo info);
}
