/*
 * Preloads images for one app event on the IntentService worker thread. The start Intent carries a
 * "urls" string array and an "event_id"; the event is looked up once and each URL is passed with
 * it to the PhotoManager's getBitMapCache.
 */
package com.valreren.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppEventRepository;

public class DownloadImagesService extends IntentService {

  public DownloadImagesService() {
    super("DownloadImagesService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
      PhotoManager photoManager  = ValrerenContext.getInstance().getPhotoManager();
      AppEventRepository appEventRepository = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository();

    String[] urls = intent.getStringArrayExtra("urls");
      AppEvent appEvent = (AppEvent) appEventRepository.findOneById(intent.getStringExtra("event_id"));
      // A missing urls extra ends the work with nothing done; null entries inside the array are
      // skipped one by one.
      if (urls != null) {
          for (String url : urls) {
              if(url != null) {
                  photoManager.getBitMapCache(url, appEvent);
              }
          }
      }
      }
}
