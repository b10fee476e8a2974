package com.norvinor.zhushou.util.thread;

public abstract class AsyncTask extends Thread {

    private TaskStatus status = TaskStatus.PENDING;

    private TaskError error = TaskError.NONE;

    abstract protected void doInBackground();

    @Override
    public void interrupt() {
        super.interrupt();
    }

    /**
     * Runs {@link #doInBackground()} unless the thread is already interrupted,
     * then finishes as cancelled or complete depending on the interrupt flag.
     */
    @Override
    public void run() {
        this.status = TaskStatus.RUNNING;
        if(!isInterrupted()){
            doInBackground();
        }
        if(isInterrupted()) {
            this.status = TaskStatus.CANCELLED;
            onCancelled();
        }else {
            this.status = TaskStatus.COMPLETE;
            onComplete();
        }
    }

    private void onComplete() {


    }

    private void onCancelled() {

    }


    /**
     * Indicates the current status of the task.
     */
    public enum TaskStatus {
        /**
         * Indicates that the task has not been started yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task is complete.
         */
        COMPLETE,

        /**
         * Indicates that the task is cancelled.
         */
        CANCELLED
    }

    public enum TaskError {
        NONE, NETWORK_NOT_OPEN,
        SERVER_NO_RESPONSE, SERVER_DATA_EXCEPTION
    }


}
