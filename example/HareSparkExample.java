/*
 * Walks one table through every HareSparkFacade step on the cluster whose site-file folder is
 * args[0]. It creates the table, writes a CSV into HDFS and uploads it, and prints the upload
 * status and a preview. It then queries the table into /result/adults, prints the result files and
 * drops the table. The steps depend on each other in this order: the upload needs the table, and
 * the query needs uploaded data.
 */
import com.welderio.harespark.common.SysConfig;
import com.welderio.harespark.util.HareSparkFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

//HareSpark as a caller uses it: run from the project folder after the build, with the folder of the cluster's
//*-site.xml files as its argument (see README.md)
public class HareSparkExample {

    public static void main(String[] args) throws Exception {
        // Every jar path below hangs off target under the working directory, so the build must
        // have produced them first.
        String target = new File("target").getAbsolutePath();
        SysConfig sysConfig = new SysConfig();
        sysConfig.setProductName("harespark");
        sysConfig.setHdfsDataRoot("/warehouse");
        sysConfig.setMetaFolderName("meta");
        sysConfig.setHareSparkAssemblyPath(target + "/harespark.jar");
        sysConfig.setSparkAssemblyJar("local:" + target + "/spark-jars/*");
        sysConfig.setSparkcsvJarPath(target + "/spark-jars/spark-sql_2.12.jar");
        sysConfig.setSparkcommoncsvJarPath(target + "/spark-jars/commons-csv.jar");
        HareSparkFacade facade = new HareSparkFacade(args[0], sysConfig);

        System.out.println("create table: " + facade.createTable("people", Arrays.asList("name", "age"), Arrays.asList("string", "int")));

        //the file to upload must be in HDFS
        Configuration config = new Configuration();
        // Only core-site.xml is loaded; its fs.defaultFS makes FileSystem.get return the cluster's
        // HDFS rather than the local disk.
        config.addResource(new Path(args[0] + "/core-site.xml"));
        FileSystem fs = FileSystem.get(config);
        try (Writer writer = new OutputStreamWriter(fs.create(new Path("/upload/people.csv")))) {
            writer.write("name,age\nann,30\nbob,25\ncid,41\ndan,9\n");
        }
        System.out.println("upload: " + facade.uploadDataFile("/upload/people.csv", "/upload/people.status", ",", "people", true, "normal"));
        System.out.println("upload status: " + facade.uploadFileStatus("/upload/people.status"));
        System.out.println("preview: " + facade.previewData("people", 1, 10));

        // The query fails when its result folder already exists, so a result left by an earlier
        // run is removed first, with everything in it.
        fs.delete(new Path("/result/adults"), true);
        // Of the four uploaded rows only dan, 9 fails age > 20, so the result is a header line and
        // then bob,25, ann,30 and cid,41.
        String queryName = facade.queryHDFSTable("/result/adults", "select name, age from people where age > 20 order by age", "people", "adults");
        System.out.println("query status: " + facade.queryHDFSTableStatus(queryName));
        for (FileStatus part : fs.globStatus(new Path("/result/adults/part-*"))) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(fs.open(part.getPath())))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println("result: " + line);
                }
            }
        }

        System.out.println("drop table: " + facade.dropTable("people"));
    }
}
