/*
 * Keeps background tasks in a map keyed by task id, so at most one task per id is queued, and
 * starts the pending ones on the AsyncTask thread pool. addTask rejects a duplicate id, any task
 * while "task_0" or "task_1" is queued, and ids still inside their throttle window. launch()
 * starts the tasks and records when each one began, and a task leaves the map through finalize
 * when it ends or is cancelled. The maps are plain HashMaps with no locking.
 */
package com.valreren.app.backgroundtask.manager;

import android.os.AsyncTask;

import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManagerTask  {

    HashMap<String, BaseTask> tasks = new HashMap<>();
    /**
     * Each accepted task receives the current value, which is then incremented, so tasks get 0, 1,
     * 2 and so on; a rejected task uses no number.
     */
    Long internalId = 0l;
    /**
     * Time in ms when each throttled id was last accepted; only cacheIsExpired writes it.
     */
    HashMap<String,Long>  taskCache  = new HashMap<>();
    HashMap<String,Long> lastTaskLaunch  = new HashMap<>();

    /**
     * Minimum gap in ms between accepted runs for each task id; an id missing from this map is
     * never throttled.
     */
    HashMap<String,Long> tashCacheDescriptor = new HashMap<String, Long>(){
    };

    /**
     * No creamos tareas repetidas
     */
    public void addTask(BaseTask instantTask) {
        // No permitimos añadir tareas si hay una instalacion o sinzronizacion en marcha
        if (tasks.containsKey("task_1") || tasks.containsKey("task_0")) {
            Tools.logErrorMessage("no se pueden añadir tareas mientras esta la sinzronizacion o instalacion  en marcha");
            return;
        }
        // Because of the short-circuit &&, cacheIsExpired runs only when no task with this id is
        // queued, and it stamps the acceptance time itself.
        if (tasks.get(instantTask.getId()) == null && cacheIsExpired(instantTask)) {
            instantTask.setManager(this, internalId);
            internalId++;
            tasks.put(instantTask.getId(), instantTask);
        }
    }

    /**
     * Limitamos el numero de veces que se lanzara una tarea
     */
    private boolean cacheIsExpired(BaseTask instantTask) {
        boolean emptyTimeInCache = true;
        String id = instantTask.getId();
        Long currentTime = new Date().getTime();
        if(tashCacheDescriptor.containsKey(id)) {
            if (!taskCache.containsKey(id)) {
                emptyTimeInCache = true;
            } else {
                Long lastTime = taskCache.get(id);
                // Example: with a 60000 ms window, an acceptance 45000 ms ago gives false and one
                // 61000 ms ago gives true; an exactly equal gap still counts as not expired.
                if(currentTime - lastTime > tashCacheDescriptor.get(id)){
                    emptyTimeInCache = true;
                }else{
                    emptyTimeInCache = false;
                }
            }
            if (emptyTimeInCache) {
                taskCache.put(id,currentTime);
            }
        }
        return emptyTimeInCache;
    }

    public void launch() {
        for (Map.Entry<String, BaseTask> entry : tasks.entrySet()) {
            // Only PENDING tasks start, so calling launch() again leaves running tasks alone; an
            // AsyncTask instance can execute only once.
            if (entry.getValue().getStatus().equals(AsyncTask.Status.PENDING)) {
                entry.getValue().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Kept apart from the throttle cache; passTimeForRelaunch reads it.
                lastTaskLaunch.put(entry.getValue().getId(),new Date().getTime());
            }
        }
    }

    public void finalize(BaseTask baseTask) {
        if (tasks.get(baseTask.getId()) != null) {
            tasks.remove(baseTask.getId());
        }
    }
     public ArrayList getTasks(){
         ArrayList<BaseTask> myArray  = new ArrayList<>();
         for (Map.Entry<String, BaseTask> entry : tasks.entrySet()) {
             myArray.add(entry.getValue());
         }
         return myArray;
     }

    public void cancelTask(String itemID) {
        BaseTask baseTask = tasks.get(itemID);
        if(baseTask != null) {
            // cancel(false) does not interrupt a running doInBackground. The task leaves the map
            // at once, so a new task with the same id can be added.
            baseTask.cancel(false);
            finalize(baseTask);
        }
    }

    public Long lastTimeTaskLaunch(String taskName) {
        return lastTaskLaunch.containsKey(taskName) ? lastTaskLaunch.get(taskName) : null;
    }


    public BaseTask getRunningTask() {
        if(tasks.size() > 0 ) {
            // HashMap order is unspecified, so with several tasks this returns an arbitrary one of
            // them.
            String[] arr = tasks.keySet().toArray(new String[tasks.size()]);
            return tasks.get(arr[0]);
        }
        return null;
    }

    public boolean passTimeForRelaunch(String taskName, long time) {
        Long lastTimeLaunch = lastTimeTaskLaunch(taskName);
        Date now = new Date();
        if(lastTimeLaunch == null) {
            return true;
        }else if (now.getTime() - lastTimeLaunch > time) {
            return true;
        }
        return false;
    }

}
