/*
 * Polls an in-process download service for per-URL progress and passes it on to registered
 * listeners. Creating the instance starts a Timer that fires at once and then every second. Each
 * tick binds to the service, and the new connection polls once and unbinds. Listeners are kept per
 * URL and are dropped after they receive -1. Polling continues until stopProgressStatusTask
 * cancels the timer.
 */
package com.syrivan.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syrivan.activities.DownloadAndInstallService;
import com.syrivan.utils.ProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Синглтон, опрашивающий сервис и уведомляющий о статусе UI-объектов
 */
public class ProgressManager {
    private static ProgressManager instance;
    private Timer timer;
    private int INTERVAL = 1000;
    /**
     * Keyed by download URL; adding and removing listeners both lock on this map.
     */
    private final Map<String, List<ProgressListener>> progressListeners = new HashMap<String, List<ProgressListener>>();
    
    /**
     * Each instance built here has its own Timer, started at once; getInstance reuses a single
     * instance.
     */
    public ProgressManager() {
        timer = new Timer();
        initProgressStatusTask();
    }
    
    public static ProgressManager getInstance() {
        if(instance == null) {
            instance = new ProgressManager();
        }
        return instance;
    }
    
    public void addProgressListener(ProgressListener listener, String url) {
        synchronized(progressListeners) {
            if(!progressListeners.containsKey(url))
                progressListeners.put(url, new ArrayList<ProgressListener>());
            // Duplicates are kept, so a listener added twice is told twice.
            progressListeners.get(url).add(listener);
        }
    }
    
    /**
     * Инициализация таймера, опрашивающего сервис загрузки
     */
    private void initProgressStatusTask() {
        // Every INTERVAL ms (1000), this binds to the download service with BIND_AUTO_CREATE,
        // which starts the service if it is not running. Each bind uses a new connection, and that
        // connection polls when it connects, then unbinds.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                Intent service = new Intent(SyrivanContext.getContext(), DownloadAndInstallService.class);            
                ServiceConnection sc = getServiceConnection();
                SyrivanContext.getContext().bindService(service, sc, Context.BIND_AUTO_CREATE);
            }
        }, 0, INTERVAL);
    }

    /**
     * Возвращает соединение с сервисом загрузки, которое при подключении опрашивает статусы
     */
    private ServiceConnection getServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the binder comes from DownloadAndInstallService running in this
                // process.
                DownloadAndInstallService progressService = ((DownloadAndInstallService.LocalBinder)service).getService();
                pollStatuses(progressService);
                // Unbinding right after one poll means the connection lasts for only this tick;
                // the next tick binds again.
                SyrivanContext.getContext().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
        
            }
        };
    }

    /**
     * Остановка таймера
     */
    public void stopProgressStatusTask() {
        // A cancelled Timer cannot be restarted, and getInstance keeps returning this instance, so
        // polling stays off.
        timer.cancel();
    }

    /**
     * Сообщает UI-объектам текущий прогресс загрузки.
     * Слушатели, получившие прогресс -1 (ошибка), удаляются
     */
    private void pollStatuses(DownloadAndInstallService service) {
        // Removals are collected first and applied after the loop, so the map and its lists are
        // not changed while being iterated.
        Map<String, List<ProgressListener>> clientsToRemove = new HashMap<String, List<ProgressListener>>();
        for(String url : progressListeners.keySet()){
            int progress = service.getCurrentProgress(url);
            for(ProgressListener listener : progressListeners.get(url)) {
                if(progress == -1) {
                    if(!clientsToRemove.containsKey(url))
                        clientsToRemove.put(url, new ArrayList<ProgressListener>());
                    clientsToRemove.get(url).add(listener);
                }
                // The listener still receives -1 on the pass that marks it for removal.
                listener.onProgressUpdate(progress);
            }
        }
        synchronized(progressListeners) {
            for(String url : clientsToRemove.keySet()) {
                List<ProgressListener> listeners = clientsToRemove.get(url);
                for(ProgressListener listener : listeners) {
                    // Emptied lists stay in the map, so their URLs are still queried on later
                    // ticks.
                    progressListeners.get(url).remove(listener);
                }
            }
        }
    }

}
