/*
 * Runs a plugin update check against the server, gated by a stored plugin check time and by
 * network availability, and reports the outcome to a PluginCheckListener. invoke does the work
 * synchronously and has three outcomes: an empty list when the interval has not yet passed, null
 * when there is no network, and otherwise whatever checkUpdateFromServer returns. startCheck runs
 * invoke on a new thread and turns a null result into a failure callback and any list, empty
 * included, into a success callback.
 */
package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.ServerManager;
import com.meizu.update.cache.FileCacheHelper;
import com.meizu.update.component.PluginCheckListener;
import com.meizu.update.usage.CommonUsageCollector;
import com.meizu.update.util.Loger;
import com.meizu.update.util.PluginUnity;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;
import com.meizu.update.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件更新检测类，按检测间隔决定是否向服务器请求。
 */
public class BasePluginChecker{
    private Context context;
    private PluginCheckListener listener;
    private PluginUpdateConfig config;
    public BasePluginChecker(Context context, PluginCheckListener listener, PluginUpdateConfig config) {
    	// All three are required, because invoke and its helpers use context and config with no
    	// further checks.
    	if(context == null || listener == null || config == null) {
    		throw new NullPointerException("Listener context or pluginUpdateConfig cant be null!");
    	}
        this.listener = listener;
        this.context = context;
        this.config = config;
    }

    /**
     * 符合检测条件直接发送检测请求；间隔时间内返回空列表，无网络时返回null。
     * 
     * @return 服务器返回的插件更新信息。
     */
    public List<PluginUpdateInfo> invoke() {
    	// Caches are cleared on every call and before the interval test, so a call that the
    	// interval skips still clears them.
    	clearPluginCaches();
    	List<PluginUpdateInfo> infos = null;
        if (!shouldCheck()) {
        	Loger.pluginE("check interval interrupt");
        	infos = new ArrayList<PluginUpdateInfo>();
        } else if (!isNetworkAvailable()) {
        	Loger.pluginW("request check no network!");
        } else {
        	CommonUsageCollector.getInstance(context).onPluginBaseCheck(context.getPackageName(), config.getPluginServicesDesc(), String.valueOf(config.getCheckInterval()));
            Loger.writePluginFileLog(context, "start check update for :" + config.getPluginPackageNames());
            infos = checkUpdateFromServer();
            // The plugin check time is stamped after every request, with or without results, so a
            // server call that returns nothing still delays the next check by the interval.
            markLastCheckUpdateTimeForPlugin();
            if (infos != null && infos.size() > 0) {
            	for(int i=0;i<infos.size();i++){
            		PluginUpdateInfo info = infos.get(i);
            		Loger.writeFileLog(context, info.mPluginName +":check plugin update result : " + info.mExistsUpdate + "," + info.mVersionName);
            	}
            } else {
            	Loger.writePluginFileLog(context, "check plugin update return null!");
            }
        }
        return infos;
    }

    /**
     * 清除各插件的文件缓存
     */
    private void clearPluginCaches() {
    	// Returns early when no plugin units are configured, including an empty list.
    	if(config == null || config.getPluginUnities() == null || config.getPluginUnities().size() == 0){
    		return;
    	}
    	List<PluginUnity> pls = config.getPluginUnities();
    	for(int i=0;i<pls.size();i++){
    		// Each plugin's package name is passed to FileCacheHelper.clearPluginCache in turn.
    		FileCacheHelper.clearPluginCache(context, pls.get(i).getPluginPackageName());
    	}
	}

	public void startCheck(){
    	new Thread(new Runnable(){
    		@Override
    		public void run() {
    			List<PluginUpdateInfo> infos = BasePluginChecker.this.invoke();
    	        // Only null counts as failure; the empty list from the interval gate is reported
    	        // as success with status 0.
    	        if (infos != null) {
    	        	notifyCheckSucceeded(infos);
    	        } else {
    	        	notifyCheckFailed();
    	        }
    		}
    	}).start();
    }
    
    private void notifyCheckSucceeded(List<PluginUpdateInfo> infos) {
        if (listener != null) {
            listener.onCheckEnd(0, infos);
        }
    }

    private void notifyCheckFailed() {
        if (listener != null) {
            // Status 2 with a null list is the failure code seen by the listener.
            listener.onCheckEnd(2, null);
        }
    }


    /**
     * 当前是否可以进行检测。
     */
    private boolean shouldCheck() {
        return CheckInterval.needCheckForPlugin(context,config.getCheckInterval());
    }

    /**
     *从服务端获取最新插件信息。
     */
    private List<PluginUpdateInfo> checkUpdateFromServer() {
        return ServerManager.checkUpdateForPlugin(context,config);
    }
    
    private void markLastCheckUpdateTimeForPlugin() {
    	CheckInterval.markLastPluginCheckUpdateTime(context);
    }

    private boolean isNetworkAvailable() {
        return Utility.isNetworkAvailable(context);
    }
}
