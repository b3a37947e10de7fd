/*
 * Rebuilds the local photo collection from a server diary list passed in the start intent. On a
 * worker thread it gathers distinct image names from the photo entries of every day and puts each
 * into GameManager. It then puts the photo ids found in timeline and Miko photo chat messages, and
 * finally refreshes the gallery. A start without an intent or extras does nothing beyond the
 * default start handling.
 */
package com.branetix.extramessage.bili.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.model.system.daily.DailyListData;
import com.branetix.extramessage.bili.model.system.daily.DailyListSetData;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoPhotoMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimelineMessage;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestoreDataService extends Service {
    /**
     * This instance field lasts as long as the service and is never cleared, so names collected on
     * one start are put again on every later start. The set keeps each name once.
     */
    private Set<String> photoNames;
    public RestoreDataService(){
        Logger.ds("--\u521d\u59cb\u5316photosMap");
        if (photoNames == null){
            photoNames = new HashSet<>();
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        Logger.ds("--onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super result is taken up front so that a start with no intent or no extras still
        // returns a code. With extras, it is fetched again after the task is queued.
        int recode = super.onStartCommand(intent, flags, startId);
        if (intent != null){
            final Bundle extras = intent.getExtras();
            if (extras != null){
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The daily extra must hold a list of DailyListSetData. Type 2 entries
                        // give image names as stored, type 3 entries are passed through
                        // cleanPhotoName first, and other types are ignored.
                        List<DailyListSetData> serializable = (List<DailyListSetData>) extras.getSerializable("daily");
                        Logger.ds("\n\u670d\u52a1\u5668\u7684\u65e5\u5fd7 size: "+serializable.size()+"\n");
                        for (DailyListSetData dailyListSetData : serializable) {
                            dailyListSetData.getDlsTime();
                            List<DailyListData> dlsDatas = dailyListSetData.getDlsDatas();
                            for (DailyListData dd : dlsDatas) {
                                if (dd.getDailyType() == 2) {// 处理图鉴
                                    photoNames.add(dd.getImageName());
                                }else if (dd.getDailyType() == 3){// 处理正片里面的图鉴
                                    photoNames.add(GameManager.INSTANCE.cleanPhotoName(dd.getImageName()));
                                }
                            }
                        }

                        Logger.d("\n\u4ece\u670d\u52a1\u5668\u65e5\u5fd7\u91cc\u9762\u62ff\u7684\u56fe\u9274\u603b\u6570:\n");
                        int index = 0;
                        // Names are put only after every day has been scanned, so each distinct
                        // name reaches putPhoto once per start.
                        for (String photoName : RestoreDataService.this.photoNames) {
                            index++;
                            Logger.d(index+": "+photoName);
                            GameManager.INSTANCE.putPhoto(photoName);
                        }
                        // 把 Miko主页面 相关的图片恢复
                        for (BaseChatMessage message : GameManager.INSTANCE.getChatData()) {
                            if (message.getType() == IMessage.MessageType.SYSTEM_TIMELINE){
                                String photoid = ((SystemTimelineMessage) message).getPhotoid();
                                Logger.ds(">> \u6dfb\u52a0Miko\u4e3b\u9875\u56fe\u7247: "+photoid);
                                GameManager.INSTANCE.putPhoto(photoid);
                            }else if (message.getType() == IMessage.MessageType.MIKO_PHOTO){
                                String photoid = ((MikoPhotoMessage) message).getPhotoid();
                                Logger.ds(">> \u6dfb\u52a0Miko\u56fe\u9274\u56fe\u7247: "+photoid);
                                GameManager.INSTANCE.putPhoto(photoid);
                            }
                        }
                        // Runs last, after every photo in this task has been put.
                        MyUtil.refreshGallery();
                    }
                });
                recode = super.onStartCommand(intent, flags, startId);
            }
        }
        return recode;
    }
}
