/*
 * Abstract AsyncTask base that carries a task id, a link back to the ManagerTask that queued it,
 * and timing values. onPreExecute stamps the start time. onPostExecute asks the manager to drop
 * the task, stamps the end time and logs the elapsed whole seconds. Subclasses supply the work and
 * a progress value.
 */
package com.valreren.app.backgroundtask.manager.task;

import android.os.AsyncTask;

import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.utils.Tools;

import java.util.Date;

public abstract class  BaseTask extends AsyncTask
{

    String id;
    private ManagerTask manager;
    Long internalId;
    Long startTime ;
    Long endTime;

    protected BaseTask(String id){
        this.id = id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId(){
        return this.id;
    }

    public Long getInternalId(){
        return internalId;
    }

    public void setManager(ManagerTask manager,Long internalId){
        this.manager = manager;
        this.internalId = internalId;
    }

    @Override
    protected void onPreExecute() {
        // currentTime() needs this value, so it may only be called once the task has started.
        startTime = (new Date()).getTime();
        Tools.logMessage(String.format("task %s is started", getId()));
    }

    @Override
    protected void onPostExecute(Object o) {
        if (manager == null) {
            Tools.logErrorMessage("la tarea (" + getId() + ") " + getClass() + " no esta controlada por el managerTask");
        } else {
            // Removing the task from the manager's map lets a task with the same id be added
            // again.
            manager.finalize(this);
        }
        endTime =  (new Date()).getTime();
        // Integer division truncates, e.g. 2999 ms is logged as 2 seconds.
        Long diffTime = (endTime - startTime) /1000;
        Tools.logMessage(String.format("task %s is finished -> %s seconds", getId(),diffTime));
    }

    /**
     *
     * @return Devolvemos el tiempo acumuado desde el inicio de la tarea hasta ahora.
     */
    public Long currentTime() {
        return (new Date()).getTime() - startTime;
    }

    /**
     *
     * @return tiempo que lleva la tarea en segundos
     */
    public Long currentTimeSeconds() {
        Long currentTime = currentTime();
        return currentTime / 1000;
    }

    public abstract int getProgress();

    public String getTaskName() {
        return this.getId();
    }
}
