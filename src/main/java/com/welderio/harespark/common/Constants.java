/*
 * Shared string constants: the path of a properties file, Hadoop site file names, upload status
 * words, property keys for Spark and system settings, the upload operator values and the CSV field
 * separator. The fields are public static and not final, so any code can reassign them for the
 * whole program.
 */
package com.welderio.harespark.common;

public class Constants {

    public static String sysConfigFilePath = "/sysconfig.properties";

    public static String HDFSSITEFILE = "hdfs-site.xml";
    public static String CORESITEFILE = "core-site.xml";
    public static String YARNSITEFILE = "yarn-site.xml";

    //file status
    public static String UPLOADFILESTART = "start";
    public static String UPLOADFILESUCCESS = "success";
    public static String UPLOADFILEERROR = "error";

    //Spark INFO
    public static String SPARKTABLENAME = "spark.tableName";
    public static String SPARKCOLUMNNAMES = "spark.columnNames";
    public static String SPARKTABLEDIR = "spark.tableDir";
    public static String SPARKSCHEMADIR = "spark.tableSchemaDirAndName";
    public static String SPARKSQL = "spark.sql";
    public static String SPARKOUTPUTFOLDER = "spark.resultOutputFolder";

    //Upload File Operator
    public static String UPLOADOPERATORREPLACE = "replace";
    public static String UPLOADOPERATORNORMAL = "normal";

    //SYS INFO
    public static String PRODUCTNAME = "productName";
    public static String HDFSTABLEFOLDER = "hdfsTableFolderRoot";
    public static String METAFOLDERNAME = "metaFolderName";
    public static String SPARKASSEMBLYJAR = "sparkAssemblyJarPath";
    public static String HARESPARKASSEMBLYPATH = "hareSparkAssemblyJarPath";

    public static String SPARKCSVJARPATH = "sparkcsvJarPath";
    public static String SPARKCOMMONCSVJARPATH = "sparkcommoncsvJarPath";
    //File INFO
    public static String CSVFILESEPARATOR = ",";

}
