/*
 * Runs queries against a stored table by submitting a Spark job to YARN in cluster mode, and pages
 * through the table's files for previews. Both paths first resolve the table's metadata through
 * TableSchema. The query path then checks the output folder, puts the Hadoop config folder on the
 * classpath and passes the table details and SQL to SparkSubmit as --conf entries. The returned
 * application name is what TableOperationStatus.queryStatus later matches on.
 */
package com.welderio.harespark.table;

import com.welderio.harespark.bean.TableColumn;
import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.common.Constants;
import com.welderio.harespark.common.SysConfig;
import com.welderio.harespark.file.ScanCSVData;
import com.welderio.harespark.scala.HareSparkSQL;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.deploy.SparkSubmit;

public class TableDataDML {
    private String hadoopConfigFolder;
    private Configuration config;
    private SysConfig sysConfig;

    public TableDataDML(String hadoopConfigFolder,Configuration config,SysConfig sysConfig){
        this.hadoopConfigFolder=hadoopConfigFolder;
        this.config=config;
        this.sysConfig=sysConfig;
    }

    //query table data with a Spark SQL job submitted to YARN
    public String queryTable(String resultFileFolder, String sql, String tableName,String applicationName){
        return sparkSQLQuery(resultFileFolder, sql, tableName,applicationName);
    }

    public List<String> previewDataTable(String tableName,int pageNumber,int limit){
        TableInfo tableInfo=getTableInfo(tableName);
        ScanCSVData csvData=new ScanCSVData(config);
        return csvData.readFileContent(tableInfo,pageNumber,limit);
    }

    private String sparkSQLQuery(String resultFileFolder, String sql, String tableName,String applicationName){
        try {
            TableInfo tableInfo=getTableInfo(tableName);
            String tableDataDir = tableInfo.getDataPath();
            String tableSchemaDirAndName = tableInfo.getSchemaPath();
            String columnNames = getColumnNames(tableInfo);
            // The output folder must not exist yet; if it does, the submission stops here, before
            // any classpath change or job launch.
            checkResultFolder(resultFileFolder);
            // Puts the Hadoop config folder on the system classpath, where Hadoop's Configuration
            // looks up its default site files for the submission.
            addURL(new File(hadoopConfigFolder).toURL());
            System.setProperty("spark.testing", "");
            // Table name, comma-joined column names, data and schema paths, the SQL text and the
            // output folder travel as Spark conf keys named in Constants; the HareSpark assembly
            // is the application jar and "1" is its only argument.
            final String[] mainArgs = new String[] { "--class", HareSparkSQL.class.getName(), "--master",
                    "yarn", "--jars", sysConfig.getSparkcsvJarPath()+","+sysConfig.getSparkcommoncsvJarPath(), "--deploy-mode", "cluster", "--name",applicationName,
                    "--conf", "spark.yarn.jar="+sysConfig.getSparkAssemblyJar(), "--conf",Constants.SPARKTABLENAME+"="+tableName,"--conf",
                    Constants.SPARKCOLUMNNAMES+"="+columnNames,"--conf",Constants.SPARKTABLEDIR+"="+tableDataDir,
                    "--conf",Constants.SPARKSCHEMADIR+"="+tableSchemaDirAndName,"--conf",Constants.SPARKSQL+"="+sql,
                    "--conf",Constants.SPARKOUTPUTFOLDER+"="+resultFileFolder,sysConfig.getHareSparkAssemblyPath(),
                    "1"};
            SparkSubmit.main(mainArgs);
            return applicationName;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls the protected URLClassLoader.addURL by reflection; this requires the system class
     * loader to be a URLClassLoader, otherwise the cast throws ClassCastException.
     */
    public void addURL(URL url) throws Exception {
        URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
        method.setAccessible(true);
        method.invoke(classLoader, url);
    }

    protected String getColumnNames(TableInfo tableInfo){
        String result="";
        List<TableColumn> tableColumnList=tableInfo.getColumns();
        for(TableColumn tableColumn:tableColumnList){
            result +=tableColumn.getColumnName()+",";
        }
        // Drops the trailing comma, so columns id and name give "id,name"; a table with no columns
        // makes this substring(0, -1) throw StringIndexOutOfBoundsException.
        return result.substring(0,result.length()-1);
    }

    private TableInfo getTableInfo(String tableName){
        TableSchema tableSchema=new TableSchema(config,sysConfig);
        return tableSchema.describeTable(tableName);
    }

    private void checkResultFolder(String resultFolder){
        try {
            FileSystem fs = FileSystem.get(config);
            Path resultFolderPath = new Path(resultFolder);
            if (fs.exists(resultFolderPath)) {
                throw new RuntimeException("path " + resultFolder + " already exists");
            }
        } catch (Exception e) {
            // The "already exists" exception is caught by this same handler, so callers see a
            // RuntimeException wrapping it.
            throw new RuntimeException(e);
        }
    }
}
