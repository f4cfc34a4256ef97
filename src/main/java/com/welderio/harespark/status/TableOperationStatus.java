/*
 * Keeps upload progress in a small text file on the Hadoop file system and looks up a YARN
 * application by name. writeUploadFileStatus and readUploadFileStatus share one four-line layout
 * (start time, finish time, data status, exception), so a change to the order in one method must
 * be made in the other. queryStatus starts its own YARN client on each call and stops it before
 * returning a fixed six-slot list.
 */
package com.welderio.harespark.status;

import com.welderio.harespark.bean.FileUploadResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.yarn.api.records.ApplicationReport;
import org.apache.hadoop.yarn.client.api.YarnClient;

public class TableOperationStatus {
    private Configuration config;

    public TableOperationStatus(Configuration config){
        this.config=config;
    }

    //write upload status to the status file, one value per line
    public void writeUploadFileStatus(FileUploadResponse uploadResponse) throws Exception{
        FileSystem fs = FileSystem.get(config);
        // FileSystem.create(Path) overwrites an existing file, so each call replaces the whole
        // status file rather than appending to it.
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fs.create(new Path(uploadResponse.getStatusFilePathAndName()))));
        bufferedWriter.write(uploadResponse.getStartTime()+"\n");
        bufferedWriter.write(uploadResponse.getFinishTime()+"\n");
        bufferedWriter.write(uploadResponse.getDataStatus()+"\n");
        bufferedWriter.write(uploadResponse.getException()+"\n");
        bufferedWriter.close();
    }

    //read upload status from the status file
    public FileUploadResponse readUploadFileStatus(String statusFilePathAndName) throws Exception{
        FileSystem fs = FileSystem.get(config);
        // Lines are read back by position; a file with fewer than four lines leaves the later
        // fields null, because readLine returns null at end of stream.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fs.open(new Path(statusFilePathAndName))));
        FileUploadResponse response=new FileUploadResponse();
        response.setStartTime(bufferedReader.readLine());
        response.setFinishTime(bufferedReader.readLine());
        response.setDataStatus(bufferedReader.readLine());
        response.setException(bufferedReader.readLine());
        bufferedReader.close();
        return response;
    }

    public List<String> queryStatus(String applicationName) throws Exception{
        // Slots are 0 state, 1 application id, 2 name, 3 finish time, 4 start time, 5 progress;
        // they are pre-filled with empty strings so a name with no matching application still
        // yields six entries.
        List<String> resultList=new ArrayList<String>(6);
        for(int i=0;i<6;i++){
            resultList.add("");
        }
        YarnClient client = YarnClient.createYarnClient();
        client.init(config);
        client.start();
        List<ApplicationReport> reports=client.getApplications();
        // Scans from the end of the returned list and stops at the first name match, so when
        // several applications share the name, the one last in the list wins.
        for(int i=reports.size()-1;i>=0;i--){
            ApplicationReport report=reports.get(i);
            if(report.getName().equals(applicationName)){
                resultList.set(0,report.getYarnApplicationState().toString());
                resultList.set(1,report.getApplicationId().toString());
                resultList.set(2,report.getName());
                resultList.set(3,timestampTodateformat(report.getFinishTime()));
                resultList.set(4,timestampTodateformat(report.getStartTime()));
                resultList.set(5,report.getProgress()+"");
                break;
            }
        }
        client.stop();
        return resultList;
    }

    private String timestampTodateformat(long timestamp){
        return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(timestamp);
    }
}
