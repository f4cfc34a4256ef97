/*
 * Single entry point for table, upload, query and status work on the cluster. Every public method
 * builds a fresh Hadoop Configuration from the site files in the configured folder and creates a
 * new TableSchema, TableFileOperation, TableOperationStatus or TableDataDML for that one call, so
 * no cluster state is kept between calls. Exceptions caught here are rethrown wrapped in
 * RuntimeException. Uploads and queries are followed by status calls: uploadFileStatus with the
 * same status file path, and queryHDFSTableStatus with the same application name.
 */
package com.welderio.harespark.util;

import com.welderio.harespark.bean.FileUploadResponse;
import com.welderio.harespark.bean.TableColumn;
import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.common.Constants;
import com.welderio.harespark.common.SysConfig;
import com.welderio.harespark.file.TableFileOperation;
import com.welderio.harespark.status.TableOperationStatus;
import com.welderio.harespark.table.TableDataDML;
import com.welderio.harespark.table.TableSchema;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

public class HareSparkFacade {
    private String hadoopconfigFolder;
    private SysConfig sysConfig;

    public HareSparkFacade(String hadoopconfigFolder,SysConfig sysConfig){
        this.hadoopconfigFolder = hadoopconfigFolder;
        this.sysConfig=sysConfig;
    }

    public boolean createTable(String tableName,List<String> columnNames,List<String> columnTypes){
        TableSchema tableSchema = new TableSchema(getClusterConfig(),sysConfig);
        return tableSchema.createTable(getTableInfoInstance(tableName, columnNames, columnTypes));
    }

    public boolean alterTable(String tableName,List<String> columnNames,List<String> columnTypes){
        TableSchema tableSchema = new TableSchema(getClusterConfig(),sysConfig);
        return tableSchema.alterTable(getTableInfoInstance(tableName, columnNames, columnTypes));
    }

    public boolean dropTable(String tableName){
        TableSchema tableSchema = new TableSchema(getClusterConfig(),sysConfig);
        // Drop needs only the name, so a TableInfo with no columns is passed.
        return tableSchema.dropTable(getTableInfoInstance(tableName));
    }

    public boolean isExists(String tableName){
        TableSchema tableSchema = new TableSchema(getClusterConfig(),sysConfig);
        // Describes the table first and passes that result to isExists, so the check works on what
        // the metadata store returns for the name rather than on a bare name.
        TableInfo tableInfo=tableSchema.describeTable(tableName);
        return tableSchema.isExists(tableInfo);
    }

    public TableInfo describeTable(String tableName){
        TableSchema tableSchema = new TableSchema(getClusterConfig(),sysConfig);
        return tableSchema.describeTable(tableName);
    }

    public boolean uploadDataFile(String srcFilePath,String statusFilePathAndName,String separator,String tableName,boolean skipHeader,String operator){
        TableOperationStatus operation = new TableOperationStatus(getClusterConfig());
        FileUploadResponse uploadResponse=null;
        boolean result=false;
        try {
            uploadResponse = new FileUploadResponse();
            uploadResponse.setStatusFilePathAndName(statusFilePathAndName);
            // The status file is written twice: here with the start status before the upload, and
            // again in the finally block with the finish time and final status.
            uploadResponse.setDataStatus(Constants.UPLOADFILESTART);
            uploadResponse.setStartTime(timestampTodateformat(System.currentTimeMillis()));
            //write status to file
            operation.writeUploadFileStatus(uploadResponse);
            //upload file
            TableFileOperation tableFileOperation=new TableFileOperation(getClusterConfig(),sysConfig);
            result=tableFileOperation.uploadDataFile(srcFilePath,separator,tableName,skipHeader,operator);
            // Success here records only that the upload call returned; its boolean result goes
            // back to the caller but is not written to the status file.
            uploadResponse.setDataStatus(Constants.UPLOADFILESUCCESS);
        }catch(Exception e){
            // On failure the error status and exception text are set before rethrowing, so the
            // finally block still writes them to the status file.
            uploadResponse.setDataStatus(Constants.UPLOADFILEERROR);
            uploadResponse.setException(e.toString());
            throw new RuntimeException(e);
        }finally{
            try {
                uploadResponse.setFinishTime(timestampTodateformat(System.currentTimeMillis()));
                // If this write fails, its RuntimeException replaces any exception already
                // propagating from the catch block.
                operation.writeUploadFileStatus(uploadResponse);
            }catch(Exception e){
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    public String uploadFileStatus(String statusFilePath){
        try {
            TableOperationStatus operation = new TableOperationStatus(getClusterConfig());
            FileUploadResponse response = operation.readUploadFileStatus(statusFilePath);
            return response.toString();
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    public String queryHDFSTable(String resultFileFolder, String sql, String tableName,String applicationName){
        try {
            TableDataDML tableDataQuery = new TableDataDML(hadoopconfigFolder,getClusterConfig(),sysConfig);
            return tableDataQuery.queryTable(resultFileFolder, sql, tableName,applicationName);
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    public List<String> queryHDFSTableStatus(String applicationName){
        try {
            TableOperationStatus operation = new TableOperationStatus(getClusterConfig());
            return operation.queryStatus(applicationName);
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    public List<String> previewData(String tableName,int pageNumber,int limit){
        TableDataDML tableDataDML=new TableDataDML(hadoopconfigFolder,getClusterConfig(),sysConfig);
        return tableDataDML.previewDataTable(tableName,pageNumber,limit);
    }

    public boolean deleteDataFile(String tableName,String fileName){
        try {
            TableFileOperation tableFileOperation=new TableFileOperation(getClusterConfig(),sysConfig);
            // The file path is the table's data path plus "/" and the file name, so data path
            // /data/t1 and file a.csv give /data/t1/a.csv.
            String filePathStr=describeTable(tableName).getDataPath()+"/"+fileName;
            return tableFileOperation.deleteDataFile(filePathStr);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    private TableInfo getTableInfoInstance(String tableName) {
        TableInfo tableInfo = new TableInfo();
        tableInfo.setTableName(tableName);
        return tableInfo;
    }

    private TableInfo getTableInfoInstance(String tableName, List<String> columnNames, List<String> columnTypes) {
        TableInfo tableInfo = new TableInfo();
        tableInfo.setTableName(tableName);
        List<TableColumn> tableColumns = new ArrayList<TableColumn>();
        // Names and types are paired by index; columnTypes needs at least as many entries as
        // columnNames or get throws IndexOutOfBoundsException, and extra types are ignored.
        for (int i = 0; i < columnNames.size(); i++) {
            TableColumn tableColumn = new TableColumn();
            tableColumn.setColumnName(columnNames.get(i));
            tableColumn.setDataType(columnTypes.get(i));
            tableColumns.add(tableColumn);
        }
        tableInfo.setColumns(tableColumns);
        return tableInfo;
    }

    private String timestampTodateformat(long timestamp){
        // Creates a new SimpleDateFormat on each call, so no instance is shared across threads,
        // since SimpleDateFormat is not thread-safe; output is month-day-year with 24-hour time in
        // the default time zone.
        return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(timestamp);
    }

    private Configuration getClusterConfig(){
        Configuration config=new Configuration();
        // Resources are added in this order; for a key set in more than one file, the later
        // resource's value wins unless an earlier one marks it final.
        config.addResource(new Path(hadoopconfigFolder+"/"+Constants.HDFSSITEFILE));
        config.addResource(new Path(hadoopconfigFolder+"/"+Constants.CORESITEFILE));
        config.addResource(new Path(hadoopconfigFolder+"/"+Constants.YARNSITEFILE));
        return config;
    }

}
