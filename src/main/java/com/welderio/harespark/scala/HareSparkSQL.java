package com.welderio.harespark.scala;

import com.welderio.harespark.common.Constants;

import org.apache.spark.SparkConf;
import org.apache.spark.sql.SparkSession;

//the Spark application that TableDataDML submits to YARN: runs the SQL on the table's CSV data
//and writes its result as CSV with a header into the result folder, in args[0] files
public class HareSparkSQL {

    public static void main(String[] args) {
        SparkConf sparkConf = new SparkConf();
        SparkSession spark = SparkSession.builder().config(sparkConf).getOrCreate();

        //the schema file's third line holds the column types
        String[] columnNames = sparkConf.get(Constants.SPARKCOLUMNNAMES).split(",");
        // split drops trailing empty strings, so the stored "string,int," gives [string, int];
        // there must be a type for every name.
        String[] columnTypes = spark.read().textFile(sparkConf.get(Constants.SPARKSCHEMADIR)).collectAsList().get(2).split(",");
        String tableSchema = "";
        for (int i = 0; i < columnNames.length; i++) {
            // name,age with string,int gives "`name` string,`age` int,"; the last comma is cut
            // below, and with no columns that cut throws.
            tableSchema += "`" + columnNames[i] + "` " + columnTypes[i] + ",";
        }

        spark.read().format("com.databricks.spark.csv").schema(tableSchema.substring(0, tableSchema.length() - 1))
                .load(sparkConf.get(Constants.SPARKTABLEDIR)).createOrReplaceTempView(sparkConf.get(Constants.SPARKTABLENAME));
        // coalesce never adds partitions, so args[0] caps the number of part files, each with its
        // own header.
        spark.sql(sparkConf.get(Constants.SPARKSQL)).coalesce(Integer.parseInt(args[0])).write()
                .format("com.databricks.spark.csv").option("header", "true").save(sparkConf.get(Constants.SPARKOUTPUTFOLDER));
        spark.stop();
    }
}
