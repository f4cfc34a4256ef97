/*
 * Gives each test class a live HDFS and YARN, plus a HareSparkFacade and a FileSystem on them,
 * started once before the class's tests and stopped after them. The cluster writes its site files
 * into CONF_FOLDER, and the facade and the file system then read them, so the cluster must start
 * first. Subclasses share the static facade and fs, and use writeLines and readLines to put source
 * files into HDFS and check what was written.
 */
package com.welderio.harespark.util;

import com.welderio.harespark.common.SysConfig;
import com.welderio.harespark.stubs.MiniHadoopCluster;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;

//starts HDFS and YARN once per test class and points a HareSparkFacade at them, as a caller does
public abstract class ClusterTestBase {

    /**
     * Must be set in the environment: the cluster writes core-site.xml, hdfs-site.xml and
     * yarn-site.xml into this folder.
     */
    protected static final String CONF_FOLDER = System.getenv("HADOOP_CONF_DIR");
    /**
     * These roots follow from the data root /warehouse, the product name harespark and the meta
     * folder name set in startCluster, so change them together.
     */
    protected static final String DATA_ROOT = "/warehouse/harespark/data/";
    protected static final String META_ROOT = "/warehouse/harespark/meta/";

    private static MiniHadoopCluster cluster;
    protected static HareSparkFacade facade;
    protected static FileSystem fs;

    @BeforeClass
    public static void startCluster() throws Exception {
        cluster = new MiniHadoopCluster();
        cluster.start(CONF_FOLDER);
        String target = new File("target").getAbsolutePath();
        SysConfig sysConfig = new SysConfig();
        sysConfig.setProductName("harespark");
        sysConfig.setHdfsDataRoot("/warehouse");
        sysConfig.setMetaFolderName("meta");
        sysConfig.setHareSparkAssemblyPath(target + "/harespark.jar");
        sysConfig.setSparkAssemblyJar("local:" + target + "/spark-jars/*");
        sysConfig.setSparkcsvJarPath(target + "/spark-jars/spark-sql_2.12.jar");
        sysConfig.setSparkcommoncsvJarPath(target + "/spark-jars/commons-csv.jar");
        facade = new HareSparkFacade(CONF_FOLDER, sysConfig);
        Configuration config = new Configuration();
        config.addResource(new Path(CONF_FOLDER + "/core-site.xml"));
        fs = FileSystem.get(config);
    }

    @AfterClass
    public static void stopCluster() {
        // Tables made by one test stay until this point, so each test uses a table name of its
        // own.
        cluster.stop();
    }

    protected static void writeLines(String path, String... lines) throws Exception {
        // Ends every line with a newline and replaces any file already at the path.
        try (Writer writer = new OutputStreamWriter(fs.create(new Path(path)))) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
    }

    protected static List<String> readLines(String path) throws Exception {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(fs.open(new Path(path))))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
