/*
 * Carries the outcome of one data-file upload as plain strings: where its status file is, the data
 * status, the start and finish times and any exception text.
 */
package com.welderio.harespark.bean;

public class FileUploadResponse {

    private String statusFilePathAndName;
    /**
     * After a good upload this holds success, the same word the status file keeps on its third
     * line.
     */
    private String dataStatus;
    private String startTime;
    private String finishTime;
    private String exception;

    public String getStatusFilePathAndName() {
        return statusFilePathAndName;
    }

    public void setStatusFilePathAndName(String statusFilePathAndName) {
        this.statusFilePathAndName = statusFilePathAndName;
    }

    public String getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    //the values that the status file holds
    @Override
    public String toString() {
        // A field never set prints as null, for example exception=null after a successful upload.
        return "startTime=" + startTime + ", finishTime=" + finishTime + ", dataStatus=" + dataStatus + ", exception=" + exception;
    }
}
