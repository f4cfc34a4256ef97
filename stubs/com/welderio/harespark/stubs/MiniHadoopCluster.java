/*
 * Stand-in for a Hadoop cluster (not part of HareSpark): brings up real HDFS (MiniDFSCluster, one DataNode) and YARN
 * (MiniYARNCluster, one NodeManager) from hadoop-client-minicluster on this machine, writes core-site.xml,
 * hdfs-site.xml and yarn-site.xml for them into the folder it is given, and stays up until it is stopped.
 * The JVM that runs it needs JAVA_HOME in its environment (the YARN containers run $JAVA_HOME/bin/java)
 * and, on Java 17, --add-opens=java.base/java.lang=ALL-UNNAMED.
 */
package com.welderio.harespark.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.MiniYARNCluster;

public class MiniHadoopCluster {

    private MiniDFSCluster dfsCluster;
    private MiniYARNCluster yarnCluster;

    public void start(String confFolder) throws Exception {
        Configuration conf = new YarnConfiguration();
        conf.set("yarn.scheduler.capacity.root.queues", "default");
        conf.set("yarn.scheduler.capacity.root.default.capacity", "100");
        //room for Spark's ApplicationMaster and two executors
        conf.setInt("yarn.minicluster.yarn.nodemanager.resource.memory-mb", 8192);
        conf.setInt(YarnConfiguration.RM_SCHEDULER_MAXIMUM_ALLOCATION_MB, 8192);
        conf.setBoolean(YarnConfiguration.NM_PMEM_CHECK_ENABLED, false);
        conf.setBoolean(YarnConfiguration.NM_VMEM_CHECK_ENABLED, false);
        conf.setBoolean(YarnConfiguration.NM_DISK_HEALTH_CHECK_ENABLE, false);

        //HDFS gets a copy: MiniDFSCluster adds test-only classes to the settings it is given
        dfsCluster = new MiniDFSCluster.Builder(new Configuration(conf)).numDataNodes(1).build();
        dfsCluster.waitActive();
        conf.set("fs.defaultFS", dfsCluster.getURI().toString());
        yarnCluster = new MiniYARNCluster("harespark", 1, 1, 1);
        yarnCluster.init(conf);
        yarnCluster.start();
        yarnCluster.waitForNodeManagersToConnect(60000);

        new File(confFolder).mkdirs();
        for (String siteFile : new String[]{"core-site.xml", "hdfs-site.xml", "yarn-site.xml"}) {
            try (OutputStream out = new FileOutputStream(new File(confFolder, siteFile))) {
                // Every site file gets the same full settings, unlike a real cluster, whose files
                // each hold only their own part.
                yarnCluster.getConfig().writeXml(out);
            }
        }
    }

    public void stop() {
        yarnCluster.stop();
        dfsCluster.shutdown();
    }

    public static void main(String[] args) throws Exception {
        new MiniHadoopCluster().start(args[0]);
        System.out.println("HDFS and YARN are up; their site files are in " + args[0] + ". Stop with Ctrl+C.");
        Thread.currentThread().join();
    }
}
