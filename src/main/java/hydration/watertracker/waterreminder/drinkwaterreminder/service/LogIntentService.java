/*
 * Queued background work with two actions: write one log entry, or build a developer report and
 * send it through LogUtils. Null intents, null actions and any other actions are ignored.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.ReportBuilder;

/**
 * Background work for writing log entries and sending the log report.
 */
public class LogIntentService extends JobIntentService {
    public static String logTag="LogIntentService";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(intent==null){
            return;
        }
        String action=intent.getAction();
        if(action==null){
            return;
        }
        // The "log_content" extra is written at info level under logTag.
        if("hydration.watertracker.waterreminder.drinkwaterreminder.log.write".equals(action)){
            String entry=intent.getStringExtra("log_content");
            LogUtils.getInstance(this).info(logTag,entry);
        }else if("hydration.watertracker.waterreminder.drinkwaterreminder.log.send.no_reminder".equals(action)){
            // Builds the report first, then hands it to LogUtils.reportMessage.
            LogUtils.reportMessage(this, ReportBuilder.buildReport(this));
        }
    }
}
