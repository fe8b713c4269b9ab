/*
 * Holds the finish-task result as five plain ints, all of them 0 when absent, so status 0 means
 * neither done nor already done.
 */
package com.torvivik.bean;

/**
 * Reply of /task/finishTask: status 1 done (amount coins earned), 2 already done; isBan 1 and stop 1
 * are the risk controls; isFirst 1 marks the user's first finished task.
 */
public class TaskData {
    private int status;
    /**
     * The coins earned, read together with status 1.
     */
    private int amount;
    private int isBan;
    private int stop;
    private int isFirst;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getIsBan() {
        return isBan;
    }

    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }
}
