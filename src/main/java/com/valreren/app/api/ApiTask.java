/*
 * Base for the API calls that run as background tasks. A subclass supplies an action code and
 * doAction. doInBackground calls action, which calls doAction and maps network IOExceptions to
 * FailConnectException or ApiException. On failure the error is stored in lastError, reported, and
 * a CheckWallGardenTask is started. onPostExecute posts a non-null result on the application bus,
 * then gives the listener the action code, the result and lastError.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.event.FailApiConnectEvent;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public abstract class ApiTask extends BaseTask {

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Stays null on success; it is passed to the listener in onPostExecute.
     */
    protected ApiException lastError = null;
    protected ApiTaskListener listener;
    protected int progress;

    protected ApiTask(ApiTaskListener listener) {
        super(null);
        this.listener = listener;
        // getAction is called here, before the subclass constructor assigns its fields, so it must
        // not depend on them; each subclass shown returns a constant.
        setId(generateId());
    }

    /**
     * Builds "task_" plus the action code, e.g. 15 gives "task_15"; a null code is logged and
     * yields "task_null". Tasks with the same code share the same id.
     */
    public String generateId() {
        if (getAction() == null) {
            Tools.logErrorMessage("la tarea " + getClass() + " no se le asigna Id");
        }
        return "task_" + getAction();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            return action();
        } catch (FailConnectException fce) {
            lastError = fce;
            ValrerenApplication.bus.post(new FailApiConnectEvent(fce.getMessage()));
            new CheckWallGardenTask().execute();

        } catch (ApiException ae) {
            lastError = ae;
            Tools.logErrorMessage(ae.getMessage());
            new CheckWallGardenTask().execute();
        }
        return null;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * The three connection-related IOException subtypes are caught before the general IOException,
     * so each maps to FailConnectException with its own message. Any other IOException becomes a
     * plain ApiException.
     */
    protected Object action() throws ApiException {
        try {
            return doAction();
        } catch (HttpHostConnectException hhce) {
            throw new FailConnectException("error connect");
        } catch (UnknownHostException uhe) {
            throw new FailConnectException("unknow host");
        } catch (ConnectTimeoutException cte) {
            throw new FailConnectException("timeout");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException("io exception");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Progress is reset before the listener is told the task started.
        progress = 0;
        if (listener != null) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        progress = 100;
        // Null results, from failures or tasks that return nothing, are not posted on the bus; the
        // listener is still called.
        if (object != null) {
            ValrerenApplication.bus.post(object);
        }
        if (listener != null) {
            listener.onTaskFinished(getAction(), object, lastError);
        }
    }

    public void setMessage(String value) {
        if (listener != null) {
            listener.setMessage(value);
        }
    }

    /**
     * Only forwards the values to the listener and does not change the progress field.
     */
    public void setProgress(int total, int actual) {
        if (listener != null) {
            listener.setProgress(total, actual);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // values[0] is the total and values[1] the current count, giving an integer percentage;
        // total 200 and count 50 give 25. A total of 0 throws ArithmeticException.
        progress = ((Integer) values[1] * 100) / (Integer) values[0];
    }

    /**
     * A constant code per task type; it forms the id and identifies the task to the listener.
     */
    protected abstract Integer getAction();

    /**
     * Does the request work on the background thread; its return value becomes the task result.
     */
    protected abstract Object doAction() throws ApiException, IOException;
}
