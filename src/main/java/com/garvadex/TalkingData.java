/*
 * Analytics hooks that report isSupport as false and ignore their arguments, apart from
 * getDeviceId, which reads Settings.Secure ANDROID_ID through the Cocos2d-x context.
 */
package com.garvadex;

import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;

public class TalkingData {

	/**
	 * Always false; no method here sends data anywhere.
	 */
	public static boolean isSupport()
	{
		return false;
	}

	public static void bindActivity(AppActivity act) {
	}

	/**
	 * Lifecycle hooks with empty bodies, safe to call from the activity at any point.
	 */
	public static void onResume() {
	}
	
	public static void onPause() {
	}

	public static String getDeviceId() {			
		// This first read is what the method returns if the read inside the try throws.
		String androidID = Settings.Secure.getString(Cocos2dxActivity.getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			androidID = Settings.Secure.getString(Cocos2dxActivity.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidID;
	}

	/**
	 * The account, level and name hooks accept their values but record nothing.
	 */
	public static void onAccount(String accountId,String name,int lev,String gameServer) {
    }
	
	public static void onSetLevel(int lev) {
    }

	public static void onSetAccountName(String name) {
    }

    // 创建订单（将购买请求发给服务器之前）
    public static void onChargeRequest(String orderId,String tradeName, int priceRMB, String payType,
                                       int rewardCount) {
    }

    // 支付成功（所有支付方式取得玩家付费反馈之后）
    public static void onChargeSuccess(String orderId) {
    }

    // 使用、赠送道具或虚拟币
    public static void onReward(int rewardCount, String type) {
    }
    
    // 购买道具
    public static void onPurchase(String item, int itemNum, int priPrimary) {
    }

    // 使用、赠送道具或虚拟币
    public static void onUse(String item, int itemNum) {
    }

    // 任务：开始
    public static void onBegin(String taskName) {
    }

    // 任务：完成
    public static void onCompleted(String taskName) {
    }

    // 任务：失败
    public static void onFailed(String taskName, String reason) {
    }

    // 自定义事件
    public static void onEvent(String name, String paramsJson) {
    }
}
